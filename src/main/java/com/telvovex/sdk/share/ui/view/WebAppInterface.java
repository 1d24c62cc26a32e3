/*
 * A bridge object exposed to page JavaScript through addJavascriptInterface. The getters return
 * app, device and user information from the UserContext found in the ServiceLocator, serialized
 * with JsonUtils, plus the ScreenInfo text. The action methods run on a WebView background thread.
 * Each one therefore posts its PageCallback call to the activity's UI thread with runOnUiThread.
 */
package com.telvovex.sdk.share.ui.view;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telvovex.sdk.common.ui.support.ScreenInfo;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.utils.JsonUtils;
import com.telvovex.sdk.utils.Logger;

public class WebAppInterface {

    public static final String TAG = WebAppInterface.class.getName();
    private NoxActivity activity;
    private UserContext userContext;
    private PageCallback pageCallback;
    private ScreenInfo displayParams;

    public WebAppInterface(NoxActivity activity, PageCallback pageCallback) {
        this.activity = activity;
        this.pageCallback = pageCallback;
        // The service is looked up under "user_context" and cast, so the registered service must
        // be a UserContext.
        this.userContext = (UserContext) ServiceLocator.getService("user_context");
        displayParams = ScreenInfo.getInstance(activity);
    }

    /**
     * Only methods carrying this annotation can be called from page scripts.
     */
    @JavascriptInterface
    public String getAppInfo() {
        return JsonUtils.toJson(userContext.getAppInfo());
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return JsonUtils.toJson(this.userContext.getDeviceInfo());
    }

    @JavascriptInterface
    public String getDisplayParams() {
        // Returned in ScreenInfo's own string form rather than through JsonUtils.
        String params = displayParams.toString();
        Logger.log(TAG, params);
        return params;
    }

    @JavascriptInterface
    public String getUserInfo() {
        return JsonUtils.toJson(this.userContext.getUserInfo());
    }

    @JavascriptInterface
    public void onClosed() {
        // Closing from script ends in finishWithCallbacks, not close, so listeners receive the
        // finish hooks.
        onFinished();

    }

    @JavascriptInterface
    public void onFinished() {
        Logger.log(TAG, "onFinished");
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                pageCallback.finishWithCallbacks();
            }
        });
    }

    @JavascriptInterface
    public void onLoadError() {
        Logger.log(TAG, "onLoadError");
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                pageCallback.onLoadError();
            }
        });
    }

    @JavascriptInterface
    public void onLoadSuccess() {
        Logger.log(TAG, "onLoadSuccess");
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                pageCallback.onLoadSuccess();
            }
        });
    }

    @JavascriptInterface
    public void onRedirectView(final String url, final String title) {
        Logger.log(TAG, "onRedirectView url=" + url + ",title=" + title);
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                pageCallback.onRedirectView(url, title);
            }
        });
    }

    @JavascriptInterface
    @Deprecated
    public void openNewFullWebView(final String url, final String title) {
        Logger.log(TAG, "openNewFullWebView url=" + url + ",title=" + title);
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                pageCallback.openNewFullWebView(url, title);
            }
        });
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Logger.log(TAG, "showToast toast:" + toast);
        // Shown directly with the activity as context, for the short duration.
        Toast.makeText(this.activity, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void webviewBack() {
        Logger.log(TAG, "webviewBack");
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                pageCallback.handleWebViewBack();
            }
        });
    }

    @JavascriptInterface
    public void webviewClose() {
        Logger.log(TAG, "webviewClose");
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                pageCallback.close();
            }
        });
    }
}
