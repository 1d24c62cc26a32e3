/*
 * Drives the list of currently shown discount coupons through two loaders that both call
 * getShowDiscountList with the model's page and the nox_page_size page size. The show-discount
 * loader handles the first load. On success it appends the items, clears the model's cached items
 * and refreshes; on either outcome it then calls notifyIfLoaded, which calls the fragment's
 * onLoadFinished once isLoaded() is true. The page loader fetches later pages the same way but
 * leaves the cache alone, and after each reply it clears the fragment's loadingMore flag. Both
 * loaders are created lazily and kept for the presenter's lifetime.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.DiscountCallback;
import com.telvovex.sdk.payment.ui.view.CouponListFragment;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.lang.ref.WeakReference;

public class CouponListPresenter {

	public static final String TAG = "com.telvovex.sdk.payment.ui.d.c";

    /**
     * Handles the first load; isLoaded() reads only this loader.
     */
    private TaskLoader showDiscountLoader;
    /**
     * Kept apart from showDiscountLoader so that paging never changes the state that isLoaded()
     * reports.
     */
    private TaskLoader pageLoader;

    private WeakReference<CouponListFragment> fragmentRef;

    private WealthContext walletContext;

    public CouponListPresenter(CouponListFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        walletContext = (WealthContext) ServiceLocator.getService("wealth_context");
    }

    /**
     * Synchronized on the presenter. onSuccess and onFailure of the show-discount loader are its
     * only callers, and finish sets the finished bit before calling them, so the check is there to
     * stop onLoadFinished from running before that bit is set.
     */
    private synchronized void notifyIfLoaded() {
        if (!isLoaded()) {
            return;
        }
        CouponListFragment fragment = fragmentRef.get();
        fragment.onLoadFinished();
    }

    public void loadShowList() {
        getShowDiscountLoader().load();
    }

    public void loadPage() {
        getPageLoader().load();
    }

    /**
     * Page loads have their own loader and never change this result.
     */
    public boolean isLoaded() {
        return getShowDiscountLoader().isFinished();
    }

    public TaskLoader getShowDiscountLoader() {
        if (showDiscountLoader == null) {
            showDiscountLoader = new TaskLoader<KSAppActiveDiscountUserEntity>(){
                @Override
                public void load() {
                    CouponListFragment fragment = fragmentRef.get();
                    Resources res = fragment.getViewHolder().getContext().getResources();
                    // reset() must come before the request: if it ran after a reply had already
                    // set the finished bit, that bit would be lost and notifyIfLoaded would return
                    // early.
                    reset();
                    walletContext.getShowDiscountList(fragment.getModel().getPage(), res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getContext(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveDiscountUserEntity> resp) {
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    // Cached items are cleared only on this first-load success path; the page
                    // loader keeps them.
                    fragmentRef.get().getModel().getCachedItems().clear();
                    fragmentRef.get().refreshList();
                    // Called after the list is refreshed, so onLoadFinished sees the new items
                    // already in the model.
                    notifyIfLoaded();
                }

                public void reset() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppActiveDiscountUserEntity> resp) {
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                    // A failed first load still counts as finished, so the fragment is told
                    // through notifyIfLoaded here as well.
                    notifyIfLoaded();
                }

                private DiscountCallback createCallback() {
                    return new DiscountCallback(){
                        @Override
                        public void finish(ResponseHolder<KSAppActiveDiscountUserEntity> resp) {
                            Logger.debug(TAG, "getShowDiscountList status:" + resp.getCode());
                            // A collected fragment means the reply is ignored, and neither
                            // onLoadFinished nor the notifier is reached.
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
                            // Code 0 is success; every other code goes to onFailure, which shows
                            // resp.getMessage().
                            if (resp.getCode() == 0) {
                                onSuccess(resp);
                            } else {
                                onFailure(resp);
                            }
                        }
                    };
                }
            };
        }

        return showDiscountLoader;
    }

    public TaskLoader getPageLoader() {
        if (pageLoader == null) {
            pageLoader = new TaskLoader<KSAppActiveDiscountUserEntity>(){
                @Override
                public void load() {
                    CouponListFragment fragment = fragmentRef.get();
                    Resources res = fragment.getViewHolder().getContext().getResources();
                    reset();
                    // Same request as the first load. Which page is fetched depends only on what
                    // the model's getPage() returns when loadPage() runs.
                    walletContext.getShowDiscountList(fragment.getModel().getPage(), res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getContext(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveDiscountUserEntity> resp) {
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    fragmentRef.get().refreshList();
                }

                // Clears only this loader's bits; the show-discount loader's finished state, and
                // so isLoaded(), stay unchanged.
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
                            Logger.debug(TAG, "getShowDiscountList status:" + resp.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            // Sets this loader's own finished bit, which isLoaded() never reads.
                            state |= STATE_FINISHED;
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

        return pageLoader;
    }
}
