/*
 * Drives a payment page shown through a WebViewManager, followed by a "paying" wait. create wires
 * in the parameters, a fresh PayModel, a result presenter that receives this controller, and a
 * loading prompt for the activity. The callback from createFinishCallback binds the presenter,
 * shows the paying prompt and starts a countdown that ticks once per second. When the countdown
 * runs out, or when awaitPayment is used, the prompt is dismissed, the presenter cancelled and the
 * manager's own loading dismissed. The countdown's completion uses the manager created by
 * showWebView.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.support.PromptManager;
import com.telvovex.sdk.payment.ui.consume.PayModel;
import com.telvovex.sdk.payment.ui.controller.PayParams;
import com.telvovex.sdk.payment.ui.presenter.PaymentResultPresenter;
import com.telvovex.sdk.share.callback.PayCallback;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSCommonEntity;
import com.zwxpay.android.h5_library.manager.WebViewManager;

public class PaymentWebController {

    private static final String logTag = "com.telvovex.sdk.payment.ui.view.b";

    private PayParams payParams;

    private PayModel payModel;

    private WebViewManager webViewManager;

    private PromptManager loadingView;

    private PaymentResultPresenter presenter;

    public static PaymentWebController create(PayParams params) {
        PaymentWebController controller = new PaymentWebController();
        controller.setPayParams(params);

        controller.setPayModel(new PayModel());

        controller.setPresenter(new PaymentResultPresenter(controller));

        controller.setLoadingView(PromptManager.create(params.getActivity()));

        return controller;
    }

    public void showWebView() {
        webViewManager = new WebViewManager(getPayParams().getActivity(), true);

        String url = payModel.getUrl();
        // An empty model URL falls back to a fixed not-found page, so something is always loaded.
        if (!ShareFormatUtils.isNotEmpty(url)) {
            url = "http://huodong.example/404";
        }

        webViewManager.showWebView(url);
    }

    public void setLoadingView(PromptManager loadingView) {
        this.loadingView = loadingView;
    }

    public void setPayModel(PayModel payModel) {
        this.payModel = payModel;
    }

    public void setPresenter(PaymentResultPresenter presenter) {
        this.presenter = presenter;
    }

    public void awaitPayment(final PayCallback callback) {
        loadingView.dismissLoadingWithCallback(new ConsumeActionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                // The presenter is cancelled and the prompt dismissed before the callback runs;
                // the callback runs only when showWebView has created the manager, and it receives
                // a null response.
                presenter.cancel();
                if (webViewManager != null) {
                    webViewManager.dismissMyLoading();
                    if (callback != null) {
                        callback.finish(null);
                    }
                }
            }
        });
    }

    public PayCallback createFinishCallback() {
        return new PayCallback() {
            @Override
            public void finish(ResponseHolder<KSCommonEntity> responseHolder) {
                presenter.bindPayResult();

                Resources res = payParams.getActivity().getResources();

                loadingView.showLoading(res.getString(ResourceUtil.getStringId(payParams.getActivity(), "nox_msg_paying")));

                // The countdown length in seconds is read from an integer resource and is reset
                // each time this finish callback runs.
                payModel.setCountdown(res.getInteger(ResourceUtil.getIntegerId(payParams.getActivity(), "nox_wechat_pay_close_time")));

                // The first tick runs one second later; with a countdown of 3, the task decrements
                // at 1, 2 and 3 seconds and dismisses at 4, so the wait lasts the resource value
                // plus one second.
                handler.postDelayed(createCountdownTask(), 1000);
            }
        };
    }

    private WeakHandler<PaymentWebController> handler = new WeakHandler<>(this);
    private Runnable countdownTask;

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    public Runnable createCountdownTask() {
        // Built once and cached, so every post reuses the same Runnable, which reposts itself
        // while the countdown is above zero.
        if (countdownTask == null) {
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    if (payModel.getCountdown() > 0) {
                        payModel.setCountdown(payModel.getCountdown() - 1);
                        handler.postDelayed(this, 1000);
                    } else {
                        loadingView.dismissLoadingWithCallback(new ConsumeActionListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete() {
                                presenter.cancel();
                                webViewManager.dismissMyLoading();
                            }
                        });
                    }
                }
            };
        }
        return countdownTask;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public PayModel getPayModel() {
        return payModel;
    }

    public PromptManager getLoadingView() {
        return loadingView;
    }
}
