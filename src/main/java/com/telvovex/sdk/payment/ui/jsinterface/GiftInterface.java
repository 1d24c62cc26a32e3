/*
 * Exposes methods that page JavaScript calls through a WebView bridge: copying text to the
 * clipboard, reading the current user's uid, and driving the progress bar, tab labels and title of
 * a gift fragment. Bridge calls arrive off the UI thread, so every method that touches views posts
 * its work with runOnUiThread, while getUuid answers on the calling thread. The fragment is
 * attached through setView after construction, and until then the view-updating calls do nothing.
 */
package com.telvovex.sdk.payment.ui.jsinterface;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.payment.ui.view.GiftWebViewFragment;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.utils.Logger;

public class GiftInterface {

    private static final String TAG = GiftInterface.class.getName();

    private Activity activity;

    private GiftWebViewFragment view;

    private UserContext userContext;

    public GiftInterface(Activity activity) {
        this.activity = activity;

        // The user context is looked up once here and then read on every getUuid call.
        userContext = (UserContext) ServiceLocator.getService("user_context");
    }

    @JavascriptInterface
    public void copy(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Stores the text as plain-text clip data labelled "code", replacing whatever the
                // clipboard held before.
                ClipData clip = ClipData.newPlainText("code", text);
                cm.setPrimaryClip(clip);
            }
        });
    }

    @JavascriptInterface
    public String getUuid() {
        Logger.debug(TAG, "getUuid");
        return userContext.getUser().getUid();
    }

    @JavascriptInterface
    public void setProgress(final int progress) {
        Logger.debug(TAG, "setProgress progress=" + progress);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    // The value is passed on unchanged, so the page can move the bar past the cap
                    // the fragment applies to load progress.
                    view.animateProgress(view.getPageHost().getProgressBar(), progress);
                }
            }
        });
    }

    @JavascriptInterface
    public void setTabTitle(final String left, final String right) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    view.setTabTexts(left, right);
            }
        });
    }

    @JavascriptInterface
    public void setTextTitle(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    view.setTitleText(title);
            }
        });
    }

    public void setView(GiftWebViewFragment view) {
        this.view = view;
    }
}
