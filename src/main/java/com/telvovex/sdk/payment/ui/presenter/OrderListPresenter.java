/*
 * Loads one page of the user's order list through the shared payment context and feeds the results
 * into a fragment held only by a weak reference. A single lazily created task loader does the
 * work: load reads the adapter's current page and a page size from an integer resource, then sends
 * the request with a fresh callback. The callback drops the reply if the fragment is gone;
 * otherwise it marks the task finished, routes to success or failure, and clears the fragment's
 * loading flag.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.callback.OrderListCallback;
import com.telvovex.sdk.payment.ui.view.OrderListFragment;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSMyOrderEntity;

import java.lang.ref.WeakReference;

public class OrderListPresenter {
    public static final String TAG = "com.telvovex.sdk.payment.ui.d.i";
    /**
     * Held weakly so a pending request does not by itself keep the fragment reachable; the
     * response callback checks it before touching the view.
     */
    private WeakReference<OrderListFragment> fragmentRef;
    private PaymentContext paymentContext;

    private TaskLoader orderListTask;

    public OrderListPresenter(OrderListFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        // Looked up by key and cast, so the cast throws ClassCastException if the object
        // registered under this key is not a PaymentContext.
        this.paymentContext = (PaymentContext) ServiceLocator.getService("payment_context");
    }

    public void reload() {
        getOrderListTask().load();
    }

    public TaskLoader getOrderListTask() {
        if(orderListTask == null) {
            // Created once and reused, so its state flags carry over between reloads; prepare here
            // is empty and resets nothing.
            orderListTask = new TaskLoader<KSMyOrderEntity>() {
                private OrderListCallback createCallback() {
                    return new OrderListCallback() {
                        @Override
                        public void finish(ResponseHolder<KSMyOrderEntity> result) {
                            Logger.debug(TAG, "myOrderList status:" + result.getCode());
                            //第一时间判空
                            if(fragmentRef.get() == null){
                                return ;
                            }
                            // Set before dispatch so the finished flag is on whether the request
                            // succeeded or failed.
                            state |= STATE_FINISHED;
                            // Only code 0 counts as success; any other code shows the server
                            // message as a weak error.
                            if(result.getCode() == 0) {
                                onSuccess(result);
                            } else {
                                onFailure(result);
                            }
                            // Cleared on both outcomes, after the view has been updated.
                            fragmentRef.get().loading = false;
                        }
                    };
                }

                @Override
                public void load() {
                    OrderListFragment fragment = fragmentRef.get();
                    Resources resources = fragment.getController().getActivity().getResources();
                    prepare();
                    // The page number is whatever the adapter reports at call time, and the page
                    // size is the integer resource named nox_page_size in the activity's
                    // resources.
                    paymentContext.getMyOrderList(fragment.getAdapter().getPage(), resources.getInteger(ResourceUtil.getIntegerId(fragment.getController().getActivity(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder<KSMyOrderEntity> result) {
                    state |= STATE_SUCCESS;
                    // Items are appended to what the adapter already holds, then refreshList
                    // redraws.
                    fragmentRef.get().getAdapter().addItems(result.getDataList());
                    fragmentRef.get().refreshList();
                }

                public void prepare() {
                }

                public void onFailure(ResponseHolder<KSMyOrderEntity> result) {
                    fragmentRef.get().getLoadingView().showWeakError(result.getMessage());
                }
            };
        }
        return orderListTask;
    }
}
