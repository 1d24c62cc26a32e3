/*
 * Reads a flow id from the nox_flow intent extra, takes the matching NoxSdk.Flow, keeps its
 * listener and starts the flow on this activity; with no flow it finishes at once. Flows store
 * their result through setResponse or its aliases deliverResult, onLoginFinished and onPayResult,
 * each replacing the last. finish and onDestroy both call deliver, which hands the stored result,
 * or a RESULT_CLOSED holder, to the listener exactly once.
 */
package com.telvovex.sdk.ui.common.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telvovex.sdk.NoxSdk;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.payment.ui.view.GiftWebViewFragment;
import com.telvovex.sdk.share.ui.view.CommonWebViewFragment;
import com.telvovex.sdk.utils.ActivityUtils;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Hosts every flow of the SDK: a title bar, the rl_news bar and the fragment_root container
 * where pages go; dialogs go on top. The flow that the game asked for starts when the activity is
 * created, and the result that the flow sets reaches the game's listener when the activity
 * finishes.
 */
public class NoxActivity extends Activity {
    public static final String EXTRA_FLOW = "nox_flow";
    /**
     * Handed to the game when the activity closes before the flow set a result.
     */
    public static final int RESULT_CLOSED = 1;

    private RelativeLayout rootLayout;
    private RelativeLayout titleBar;
    private ResponseListener listener;
    /**
     * The latest result set by the flow; null until one is set.
     */
    private ResponseHolder response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "nox_activity"));
        ActivityUtils.init(this);
        rootLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "rl_root"));
        titleBar = (RelativeLayout) findViewById(ResourceUtil.getId(this, "rl_title_bar"));
        // The bar's back icon goes through the same path as the system back key.
        findViewById(ResourceUtil.getId(this, "icon_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The close icon skips the back steps and ends the activity, so the game gets the current
        // result at once.
        findViewById(ResourceUtil.getId(this, "icon_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With the extra missing the id is -1. A null flow ends the activity before any listener
        // is kept, so deliver has no one to tell.
        NoxSdk.Flow flow = NoxSdk.takeFlow(getIntent().getIntExtra(EXTRA_FLOW, -1));
        if (flow == null) {
            finish();
            return;
        }
        // The listener is kept before start, so even a result the flow sets during start reaches
        // the game.
        listener = flow.getListener();
        flow.start(this);
    }

    /**
     * Does what a web page's back icon does on a web page; else steps back through the pages and
     * dialogs, and on the first one it closes the activity.
     */
    @Override
    public void onBackPressed() {
        // The page is whatever fragment currently fills fragment_root; web pages get the back
        // first so they can step back through their own history.
        Fragment page = getFragmentManager().findFragmentById(ResourceUtil.getId(this, "fragment_root"));
        if (page instanceof CommonWebViewFragment) {
            ((CommonWebViewFragment) page).handleWebViewBack();
        } else if (page instanceof GiftWebViewFragment) {
            ((GiftWebViewFragment) page).onBack();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            // Reached only with more than one back-stack entry, so there is a page below to return
            // to; with one entry or none, the next branch ends the activity.
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * The layout that holds the page and its bar; the pages find the bar's views in it.
     */
    public RelativeLayout getContentLayout() {
        return rootLayout;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public ProgressBar getProgressBar() {
        // Looked up on every call rather than cached; null if the current layout has no
        // progress_bar.
        return (ProgressBar) findViewById(ResourceUtil.getId(this, "progress_bar"));
    }

    /**
     * The result that the game gets when this activity finishes; a later one replaces it.
     */
    public void setResponse(ResponseHolder response) {
        this.response = response;
    }

    public void deliverResult(ResponseHolder response) {
        setResponse(response);
    }

    public void onLoginFinished(ResponseHolder response) {
        setResponse(response);
    }

    public void onPayResult(ResponseHolder response) {
        setResponse(response);
    }

    @Override
    public void finish() {
        // deliver runs before super.finish, so the listener hears the result while this activity
        // is still finishing.
        deliver();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without a finish call; after finish the listener is already null, so
        // the game is told only once.
        deliver();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private void deliver() {
        if (listener == null) {
            return;
        }
        // The listener is cleared before it is called, so a finish started from inside the
        // callback, or the later onDestroy, does not deliver again.
        ResponseListener target = listener;
        listener = null;
        // With no result set, the game gets code RESULT_CLOSED, which is 1, and the message
        // closed.
        target.finish(response != null ? response : new ResponseHolder(RESULT_CLOSED, "closed"));
    }
}
