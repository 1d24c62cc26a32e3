/*
 * Confirms the result of a QR-code payment and updates the QR fragment to match. bindPayResult
 * runs a lazily created task that sends the fragment's current consume record through the shared
 * payment context; the callback ignores the reply once the fragment has been collected. Code 0
 * stores the returned record, tells the fragment payment succeeded, informs the listener and opens
 * the success page at once; any other code informs the listener, shows a weak error and tells the
 * fragment payment failed. cancel forwards to the payment context.
 */
package com.telvovex.sdk.payment.ui.presenter;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.common.ui.task.UiAction;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.ui.controller.PaySuccessPage;
import com.telvovex.sdk.payment.ui.view.QrPaymentFragment;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSConsumeEntity;

import java.lang.ref.WeakReference;

public class QrPaymentPresenter {
    private static final String TAG = "com.telvovex.sdk.payment.ui.d.k";
    /**
     * Held weakly so a pending request alone does not keep the fragment reachable.
     */
    private WeakReference<QrPaymentFragment> fragmentRef;
    private PaymentContext paymentContext;

    private TaskLoader payResultTask;
    private UiAction cancelAction;

    public QrPaymentPresenter(QrPaymentFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.paymentContext = (PaymentContext) ServiceLocator.getService("payment_context");
    }

    public void cancel() {
        getCancelAction().execute();
    }

    public void bindPayResult() {
        getPayResultTask().load();
    }

    public UiAction getCancelAction() {
        if(cancelAction == null) {
            // Built on first use and cached, so each cancel reuses the same action.
            cancelAction = new UiAction() {
                @Override
                public void execute() {
                    paymentContext.cancel();
                }
            };
        }
        return cancelAction;
    }

    public TaskLoader getPayResultTask() {
        if(payResultTask == null) {
            payResultTask = new TaskLoader<KSConsumeEntity>() {
                private ConsumeCallback createCallback() {
                    return new ConsumeCallback() {
                        @Override
                        public void finish(ResponseHolder<KSConsumeEntity> result) {
                            Logger.debug(TAG, "bindPayResultService status:" + result.getCode());
                            //第一时间判空
                            if(fragmentRef.get() == null){
                                return ;
                            }
                            // Only code 0 counts as success; the returned data then replaces the
                            // stored consume record.
                            if(result.getCode() == 0) {
                                onSuccess(result);
                            } else {
                                onFailure(result);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    QrPaymentFragment fragment = fragmentRef.get();
                    paymentContext.bindPayResult(fragment.getPayModel().getConsume(), createCallback());
                }

                public void onSuccess(ResponseHolder<KSConsumeEntity> result) {
                    QrPaymentFragment fragment = fragmentRef.get();
                    // Stored first so the success page below shows the server's record rather than
                    // the one sent.
                    fragment.getPayModel().setConsume(result.getData());
                    Logger.debug(TAG, "进入支付成功页面");
                    // Unlike the web payment flow, success here does not wait for a separate
                    // payment step: fragment, listener and success page are all handled in this
                    // one call.
                    fragmentRef.get().onPaySuccess();
                    fragmentRef.get().getPayParams().getListener().onResult(result);
                    PaySuccessPage.of(fragment.getPayParams().getListener()).show(fragment.getPayModel().getRemainCoin(), fragment.getPayModel().getConsume());
                }

                public void onFailure(ResponseHolder<KSConsumeEntity> result) {
                    fragmentRef.get().getPayParams().getListener().onResult(result);
                    fragmentRef.get().getLoadingView().showWeakError(result.getMessage());
                    // The fragment's failure hook runs last, after the listener and the error
                    // message.
                    fragmentRef.get().onPayFailure();
                }
            };
        }
        return payResultTask;
    }
}
