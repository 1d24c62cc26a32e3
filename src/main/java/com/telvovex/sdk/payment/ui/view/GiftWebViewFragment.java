/*
 * Shows a gift web page inside a host screen whose toolbar gets a two-tab bar; the left tab loads
 * the model's gift list URL and the right tab the user's own gifts URL. onCreateView inflates the
 * layout, fills in a missing host or model, builds the views and only then attaches listeners. The
 * page talks back through one GiftInterface that points at this fragment, and it can swap the tab
 * bar for a plain title. The back control walks the WebView history before closing the host.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.telvovex.sdk.common.ui.support.WebViewUtils;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.consume.GiftModel;
import com.telvovex.sdk.payment.ui.controller.PageHost;
import com.telvovex.sdk.payment.ui.jsinterface.GiftInterface;
import com.telvovex.sdk.share.ui.view.BaseWebViewFragment;
import com.telvovex.sdk.share.ui.view.LoggingWebViewClient;
import com.telvovex.sdk.share.ui.view.PageCallback;
import com.telvovex.sdk.share.ui.view.ProgressWebChromeClient;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;

public class GiftWebViewFragment extends BaseWebViewFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PageCallback {
    private static final String logTag = GiftWebViewFragment.class.getName();
    private PageHost host;
    private WebView webView;
    private View rootView;
    private LinearLayout tabBar;
    private GiftModel model;

    public static GiftWebViewFragment newInstance(PageHost host) {
        GiftWebViewFragment fragment = new GiftWebViewFragment();
        fragment.setHost(host);
        fragment.setModel(new GiftModel());
        return fragment;
    }

    private void initViews() {
        Resources res = host.getActivity().getResources();
        host.getTitleView().setVisibility(View.GONE);

        // tool-bar
        tabBar = (LinearLayout) View.inflate(getActivity(), ResourceUtil.getLayoutId(context, "nox_toolbar_tab"), null);
        // The tab bar is inserted at child index 3 of the toolbar; the cast below only succeeds if
        // the toolbar gives its children RelativeLayout params, which is what allows the bar to be
        // centred.
        host.getToolbar().addView(tabBar, 3);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftToggle = (ToggleButton) tabBar.findViewById(ResourceUtil.getId(context, "tb_left"));
        rightToggle = (ToggleButton) tabBar.findViewById(ResourceUtil.getId(context, "tb_right"));
        leftTab = (LinearLayout) tabBar.findViewById(ResourceUtil.getId(context, "ll_tab_left"));
        rightTab = (LinearLayout) tabBar.findViewById(ResourceUtil.getId(context, "ll_tab_right"));
        // Default tab labels come from string resources, and the page can later replace them
        // through the bridge's setTabTitle.
        setTabTexts(res.getString(ResourceUtil.getStringId(context, "nox_gift_list")), res.getString(ResourceUtil.getStringId(context, "nox_my_gift")));

        // Gift Pack View
        webView = (WebView) rootView.findViewById(ResourceUtil.getId(context, "webview"));
        WebViewUtils.configureWebView(webView);
        // The bridge is registered under a name read from a string resource, and the page's
        // JavaScript must use that name to reach it.
        webView.addJavascriptInterface(getJsInterface(), res.getString(ResourceUtil.getStringId(context, "nox_gift")));
        webView.setWebViewClient(new LoggingWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.debug(logTag, "newProgress=" + newProgress);
                progress = newProgress;
                // Clamps load progress into 10..50 before animating: 5 shows as 10, 30 stays 30
                // and 80 shows as 50, so values above 50 reach the bar only through the bridge's
                // setProgress.
                if (newProgress <= 10) {
                    progress = 10;
                }
                if (newProgress > 50) {
                    progress = 50;
                }
                animateProgress(host.getProgressBar(), progress);
            }
        });

        // The user's cookies are synced for the gift list URL before the first load is requested.
        WebViewUtils.syncCookies(model.getGiftListUrl(), model.getUser(), null);

        webView.loadUrl(model.getGiftListUrl());
    }

    private GiftInterface jsInterface;
    /**
     * Created lazily and kept, so the WebView and the fragment share one bridge instance that
     * refers back to this fragment.
     */
    public GiftInterface getJsInterface() {
        if (jsInterface == null) {
            jsInterface = new GiftInterface(host.getActivity());
            jsInterface.setView(this);
        }
        return jsInterface;
    }

    private void bindListeners() {
        host.getBackIcon().setOnClickListener(this);

        leftTab.setClickable(true);
        rightTab.setClickable(true);

        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        leftToggle.setOnCheckedChangeListener(this);
        rightToggle.setOnCheckedChangeListener(this);
    }

    public GiftWebViewFragment() {
    }

    private void ensureDefaults() {
        if (host == null) {
            // Builds a host from the activity when none was set, as happens for a fragment made
            // without newInstance.
            setHost(PageHost.newInstance(activity));
        }
        if (getModel() == null) {
            setModel(new GiftModel());
        }
    }

    public PageHost getPageHost() {
        return host;
    }

    public void setHost(PageHost host) {
        this.host = host;
    }

    /**
     * Called from the bridge; it shows the host title and hides the tab bar, the reverse of
     * setTabTexts.
     */
    public void setTitleText(String title) {
        host.getTitleView().setVisibility(View.VISIBLE);
        host.getTitleView().setText(title);
        tabBar.setVisibility(View.GONE);
    }

    public GiftModel getModel() {
        return model;
    }

    public void setModel(GiftModel model) {
        this.model = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "nox_fragment_webview"), container, false);
        ensureDefaults();
        // initViews needs rootView and the defaults set just above, and bindListeners needs the
        // tab views that initViews looks up.
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onSuccess(String msg, String cueRes) {

    }

    @Override
    public void onFailure(String msg, String cueRes) {

    }

    @Override
    public void onBack() {
        CommonFragment.hideSoftInput();
        // Back first steps through pages loaded within the current tab; only once that history is
        // empty does the whole screen close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    public void close() {
        if (progressAnimator != null) progressAnimator.cancel();
        host.finish();
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageFinished() {

    }

    @Override
    public void onPageFailed() {

    }

    private LinearLayout leftTab;

    private LinearLayout rightTab;

    private ToggleButton leftToggle;

    private ToggleButton rightToggle;

    public void setTabTexts(String left, String right) {
        host.getTitleView().setVisibility(View.GONE);
        tabBar.setVisibility(View.VISIBLE);

        leftToggle.setText(left);
        // On and off text are set to the same value, so the label stays the same whichever state
        // the toggle is in.
        leftToggle.setTextOn(left);
        leftToggle.setTextOff(left);
        rightToggle.setText(right);
        rightToggle.setTextOn(right);
        rightToggle.setTextOff(right);
    }

    public void removeTabBar() {
        host.getTitleView().setVisibility(View.VISIBLE);
        // Removes the bar from the toolbar entirely, whereas setTitleText only hides it.
        host.getToolbar().removeView(tabBar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();

        // Only a change to checked acts: the chosen toggle is disabled so tapping it again cannot
        // uncheck it, the other is enabled and unchecked, and the matching URL loads; that
        // unchecking fires this listener again with isChecked false, which is ignored.
        if (viewId == ResourceUtil.getId(context, "tb_left")) {
            if (isChecked) {
                leftToggle.setEnabled(false);
                rightToggle.setEnabled(true);
                rightToggle.setChecked(false);
                webView.loadUrl(model.getGiftListUrl());
                clearHistoryDelayed();
            }
        }

        if (viewId == ResourceUtil.getId(context, "tb_right")) {
            if (isChecked) {
                rightToggle.setEnabled(false);
                leftToggle.setEnabled(true);
                leftToggle.setChecked(false);
                webView.loadUrl(model.getMyGiftUrl());
                clearHistoryDelayed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == ResourceUtil.getId(context, "ll_tab_left")) {
            // Clicking the tab that is already selected calls setChecked(true) on a checked
            // toggle, which changes nothing and so triggers no reload.
            leftToggle.setChecked(true);
        } else if (viewId == ResourceUtil.getId(context, "ll_tab_right")) {
            rightToggle.setChecked(true);
        } else if (viewId == ResourceUtil.getId(context, "icon_back")) {
            onBack();
        }
    }

    private void clearHistoryDelayed() {
        // Clearing waits 200 ms after the tab's loadUrl, so that the previous tab's pages are
        // dropped from history and onBack no longer steps back into them.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 200);
    }

    private int progress;
}
