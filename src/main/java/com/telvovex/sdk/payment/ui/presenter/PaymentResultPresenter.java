/*
 * Confirms a payment's result with the server for a web payment screen and drives what the screen
 * does next. bindPayResult runs a lazily created task that sends the consume record from the
 * controller's pay model through the shared payment context. On code 0 the returned record
 * replaces the model's, the caller's listener is told, and the controller waits for payment before
 * showing the success page; on any other code the listener is told, a weak error is shown and the
 * controller waits with no callback. cancel forwards to the payment context.
 */
package com.telvovex.sdk.payment.ui.presenter;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.common.ui.task.UiAction;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.ui.controller.PaySuccessPage;
import com.telvovex.sdk.payment.ui.view.PaymentWebController;
import com.telvovex.sdk.share.callback.PayCallback;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSConsumeEntity;

import java.lang.ref.WeakReference;

public class PaymentResultPresenter {
    private static final String TAG = "com.telvovex.sdk.payment.ui.d.n";
    /**
     * Held weakly; if the controller has been collected the callback returns early and neither
     * branch runs.
     */
    private WeakReference<PaymentWebController> viewRef;
    private PaymentContext paymentContext;

    private TaskLoader<KSConsumeEntity> payResultTask;
    private UiAction cancelAction;

    public PaymentResultPresenter(PaymentWebController controller) {
        this.viewRef = new WeakReference<>(controller);
        this.paymentContext = (PaymentContext) ServiceLocator.getService("payment_context");
    }

    public void bindPayResult() {
        getPayResultTask().load();
    }

    public void cancel() {
        getCancelAction().execute();
    }

    public UiAction getCancelAction() {
        if (cancelAction == null) {
            // Built on first use and cached, so repeated cancels reuse the same action object.
            cancelAction = new UiAction() {
                @Override
                public void execute() {
                    paymentContext.cancel();
                }
            };
        }

        return cancelAction;
    }

    public TaskLoader<KSConsumeEntity> getPayResultTask() {
        if (payResultTask == null) {
            payResultTask = new TaskLoader<KSConsumeEntity>() {
                private ConsumeCallback createCallback() {
                    return new ConsumeCallback() {
                        @Override
                        public void finish(ResponseHolder<KSConsumeEntity> result) {
                            Logger.debug(TAG, "bindPayResultService status:" + result.getCode());
                            //第一时间判空
                            if(viewRef.get() == null){
                                return ;
                            }
                            // Only code 0 counts as success.
                            if (result.getCode() == 0) {
                                onSuccess(result);
                            } else {
                                onFailure(result);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    PaymentWebController controller = viewRef.get();
                    paymentContext.bindPayResult(controller.getPayModel().getConsume(), createCallback());
                }

                public void onSuccess(ResponseHolder<KSConsumeEntity> result) {
                    final PaymentWebController controller = viewRef.get();
                    // The server's record replaces the one sent, so the success page below reads
                    // the updated record.
                    controller.getPayModel().setConsume(result.getData());
                    // The listener hears the bind result at once, ahead of the payment wait and
                    // the success page.
                    viewRef.get().getPayParams().getListener().onResult(result);
                    // controller is a final local so the inner callback uses the same controller
                    // as this call instead of reading the weak reference again later.
                    controller.awaitPayment(new PayCallback() {
                        @Override
                        public void finish(ResponseHolder<KSCommonEntity> commonResult) {
                            Logger.debug(TAG, "进入支付成功页面");
                            // Remaining coin and the consume record are read from the model when
                            // this callback fires, not when it was registered.
                            PaySuccessPage.of(controller.getPayParams().getListener()).show(controller.getPayModel().getRemainCoin(), controller.getPayModel().getConsume());
                        }
                    });
                }

                public void onFailure(ResponseHolder<KSConsumeEntity> result) {
                    viewRef.get().getPayParams().getListener().onResult(result);
                    viewRef.get().getLoadingView().showWeakError(result.getMessage());
                    // No callback is passed, so this path opens no success page of its own.
                    viewRef.get().awaitPayment(null);
                }
            };
        }

        return payResultTask;
    }
}
