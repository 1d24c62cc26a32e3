/*
 * Loads pages of a user's past discount coupons into a list fragment. The fragment calls load(),
 * which runs a TaskLoader created on first use. That loader asks the wealth context for one page,
 * sized by the nox_page_size integer resource, and passes it a callback. When the callback's
 * finish runs, it sets the finished bit, then either appends the returned items to the fragment's
 * model or shows the response message, and finally clears the fragment's loadingMore flag. The
 * fragment is held only by a weak reference, so the presenter does not keep it alive.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.DiscountCallback;
import com.telvovex.sdk.payment.ui.view.CouponHistoryListFragment;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.lang.ref.WeakReference;

public class CouponHistoryPresenter {

	public static final String TAG = "com.telvovex.sdk.payment.ui.d.b";

    private TaskLoader loader;

    /**
     * Weak reference: finish checks get() for null before touching the fragment, but load(),
     * onSuccess and onFailure dereference it directly.
     */
    private WeakReference<CouponHistoryListFragment> fragmentRef;

    private WealthContext walletContext;

    public CouponHistoryPresenter(CouponHistoryListFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        // Looked up once by the "wealth_context" key and cast; a service registered under that key
        // that is not a WealthContext makes this cast throw ClassCastException.
        walletContext = (WealthContext) ServiceLocator.getService("wealth_context");
    }

    public void load() {
        getLoader().load();
    }

    public TaskLoader getLoader() {
        if (loader == null) {
            // Built once and reused, so every later load() call runs on the same loader object and
            // its single state field.
            loader = new TaskLoader<KSAppActiveDiscountUserEntity>(){

                @Override
                public void load() {
                    // The fragment is read without a null check, so load() must only run while
                    // the fragment is alive.
                    CouponHistoryListFragment fragment = fragmentRef.get();
                    Resources res = fragment.getViewHolder().getActivity().getResources();
                    // Clearing state to 0 before the request drops the bits left by the previous
                    // page, so the new reply starts from an empty bit set.
                    reset();
                    // The page number comes from the fragment's model at call time and the page
                    // size from the nox_page_size integer resource, whose id ResourceUtil resolves
                    // from that name.
                    walletContext.getHistoryDiscountList(fragment.getModel().getPage(), res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getActivity(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveDiscountUserEntity> resp) {
                    // State is a bit set: finish has already set the finished bit, so a successful
                    // reply ends with both the finished and success bits set.
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    fragmentRef.get().refreshList();
                }

                public void reset() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppActiveDiscountUserEntity> resp) {
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                }

                private DiscountCallback createCallback() {
                    return new DiscountCallback(){
                        @Override
                        public void finish(ResponseHolder<KSAppActiveDiscountUserEntity> resp) {
                            Logger.debug(TAG, "getHistoryDiscountList status:" + resp.getCode());
                            // If the fragment has been collected, the reply is dropped with no
                            // state bits set and no UI calls made.
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
                            // A response code of 0 counts as success; any other code, negative or
                            // positive, goes to onFailure.
                            if (resp.getCode() == 0) {
                                onSuccess(resp);
                            } else {
                                onFailure(resp);
                            }
                            // allow the next page request
                            fragmentRef.get().loadingMore = false;
                        }
                    };
                }
            };
        }

        return loader;
    }

}
