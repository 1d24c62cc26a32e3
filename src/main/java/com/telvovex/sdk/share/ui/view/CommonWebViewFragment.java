/*
 * A fragment that shows a web page inside a ShareWebPanel and ties it to native back, close and
 * finish actions. onCreateView inflates the layout and makes sure a presenter and page info exist.
 * It then configures the WebView with a JavaScript bridge and progress handling, and wires the
 * panel's back and close icons. As a PageCallback, it receives bridge calls from WebAppInterface
 * on the UI thread. close and finishWithCallbacks run the same shutdown steps but notify the
 * WebViewCloseListener through different hooks.
 */
package com.telvovex.sdk.share.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvovex.sdk.common.ui.listener.WebViewCloseListener;
import com.telvovex.sdk.common.ui.support.WebViewUtils;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.share.ui.model.WebPageInfo;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.utils.ActivityUtils;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;

public class CommonWebViewFragment extends BaseWebViewFragment implements View.OnClickListener, PageCallback {

    private static final String TAG = CommonWebViewFragment.class.getName();
    private WebViewCloseListener listener;
    private WebPageInfo pageInfo;
    private ShareWebPanel presenter;
    private View rootView;
    private WebView webView;

    public CommonWebViewFragment() {
    }

    /**
     * The presenter passed here is used as is; initPresenter creates one only when none was set.
     */
    public static CommonWebViewFragment newInstance(ShareWebPanel presenter) {
        CommonWebViewFragment fragment = new CommonWebViewFragment();
        fragment.setPresenter(presenter);
        WebPageInfo pageInfo = new WebPageInfo();
        fragment.setPageInfo(pageInfo);
        return fragment;
    }

    private void initPresenter() {
        // Depends on activity, which the parent's onAttach sets before onCreateView runs.
        if (presenter == null) {
            presenter = ShareWebPanel.create(activity);
            setPresenter(presenter);
        }

        if (getPageInfo() == null) {
            setPageInfo(new WebPageInfo());
        }

    }

    private void initWebView() {

        webView = (WebView) rootView.findViewById(ResourceUtil.getId(context, "webview"));

        WebViewUtils.configureWebView(webView);

        // The bridge object is registered under the name read from the nox_sdk string resource,
        // and page scripts reach it by that name.
        Resources res = presenter.getActivity().getResources();
        webView.addJavascriptInterface(new WebAppInterface(presenter.getActivity(), this), res.getString(ResourceUtil.getStringId(context, "nox_sdk")));
        // Only the plain logging client is installed, so a load's success or error reaches this
        // fragment through the bridge calls alone.
        webView.setWebViewClient(new LoggingWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient() {
            // A reported progress of 5 is raised to 20, while 60 passes through unchanged. Each
            // call restarts animateProgress from the bar's current value.
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Show at least 20% so the bar is visible from the start.
                if (progress <= 20) {
                    animateProgress(presenter.getProgressBar(), 20);
                } else {
                    animateProgress(presenter.getProgressBar(), progress);
                }
            }
        });


        // Runs before loadUrl, so whatever it prepares for this URL, user and params is in place
        // for the first request.
        WebViewUtils.syncCookies(pageInfo.getUrl(), pageInfo.getUser(), pageInfo.getParams());

        // A null or empty URL falls back to a fixed page rather than loading nothing.
        if (ShareFormatUtils.isNotEmpty(pageInfo.getUrl())) {
            webView.loadUrl(pageInfo.getUrl());
        } else {
            webView.loadUrl("https://events.example/404");
        }
    }

    private void bindClickListeners() {
        // The presenter must exist at this point, which initPresenter ensures earlier in
        // onCreateView.
        presenter.getIconBack().setOnClickListener(this);
        presenter.getIconClose().setOnClickListener(this);
    }

    public WebPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setListener(WebViewCloseListener listener) {
        this.listener = listener;
    }

    public void setPageInfo(WebPageInfo webPageInfo) {
        this.pageInfo = webPageInfo;
    }

    public void setPresenter(ShareWebPanel webViewPresenter) {
        this.presenter = webViewPresenter;
    }

    public void close() {
        // Stops any running progress animation before the panel is torn down.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        if (listener != null) {
            listener.onBeforeClose();
        }

        // When the panel is shown, the whole activity is finished; otherwise only the panel is
        // hidden. The listener hooks run before and after either branch.
        if (presenter.isShown()) {
            presenter.getActivity().finish();
        } else {
            presenter.hide();
        }

        if (listener != null) {
            listener.onAfterClose();
        }

    }

    /**
     * Follows the same sequence as close but reports through onBeforeFinish and onAfterFinish.
     * WebAppInterface's onFinished and onClosed both lead here.
     */
    public void finishWithCallbacks() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        if (listener != null) {
            listener.onBeforeFinish();
        }

        if (presenter.isShown()) {
            presenter.getActivity().finish();
        } else {
            presenter.hide();
        }

        if (listener != null) {
            listener.onAfterFinish();
        }

    }

    public void handleWebViewBack() {
        Logger.log(TAG, "handleWebViewBack");
        CommonFragment.hideSoftInput();
        // With history, goes back one page and shows the close icon if history still remains
        // afterwards. With no history, the fragment closes just as the close icon would.
        if (webView.canGoBack()) {
            webView.goBack();
            if (webView.canGoBack()) {
                if (presenter.getIconClose().getVisibility() != View.VISIBLE) {
                    presenter.getIconClose().setVisibility(View.VISIBLE);
                }
            }
        } else {
            close();
        }

    }

    public void onLoadError() {
    }

    public void onLoadSuccess() {
    }

    public void onRedirectView(String url, String title) {
    }

    public void openNewFullWebView(String url, String title) {
    }

    public void clearAnimators() {
        openEnterAnimator = null;
        openExitAnimator = null;
        closeEnterAnimator = null;
        closeExitAnimator = null;
    }

    public void onClick(View v) {
        int id = v.getId();
        // View ids are looked up by name at click time and compared with the id of the clicked
        // view.
        if (id == ResourceUtil.getId(context, "icon_back")) {
            this.handleWebViewBack();
        } else if (id == ResourceUtil.getId(context, "icon_close")) {
            this.close();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here, because onAttach runs before onCreate.
        ActivityUtils.init(this.activity);

    }

    public Animator onCreateAnimator(int transit, boolean enter, int nextAnimFlag) {
        // Chooses the animator the same way as the parent, and also logs the transition.
        Logger.log(TAG, "transit=" + transit + ",enter=" + enter + ",nextAnim=" + nextAnimFlag);
        Animator animator = null;
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                animator = openEnterAnimator;
            } else {
                animator = openExitAnimator;
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                animator = closeEnterAnimator;
            } else {
                animator = closeExitAnimator;
            }
        }


        return animator;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "nox_fragment_webview"), container, false);
        // The order matters: initWebView and bindClickListeners both read presenter, which
        // initPresenter guarantees, and initWebView needs rootView from the inflate just above.
        initPresenter();
        initWebView();
        bindClickListeners();
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
