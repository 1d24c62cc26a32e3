/*
 * Shows the transaction log of one exclusive balance, chosen by the model's exclusive id. Two
 * loaders call exclusiveDealLog with that id, the nox_page_size page size and the model's page.
 * The first-load loader shows the progress view in reset(). On a reply it appends the items and
 * clears the cached items (on success) or shows the message (on failure), then calls
 * hideLoadingIfDone, which hides the progress view and calls onLoadFinished once isLoaded() is
 * true. The page loader only appends or reports, then clears loadingMore. isLoaded() reads only
 * the first loader.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;
import android.view.View;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.ExclusiveLogCallback;
import com.telvovex.sdk.payment.ui.view.ExclusiveLogFragment;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;

import java.lang.ref.WeakReference;

public class ExclusiveLogPresenter {

	public static final String TAG = "com.telvovex.sdk.payment.ui.d.f";

    /**
     * First-load loader; its finished bit is what isLoaded() and hideLoadingIfDone depend on.
     */
    private TaskLoader dealLogLoader;
    /**
     * Loader for later pages; it never touches the progress view or calls onLoadFinished.
     */
    private TaskLoader pagedLogLoader;

    private WeakReference<ExclusiveLogFragment> fragmentRef;

    private WealthContext walletContext;

	public ExclusiveLogPresenter(ExclusiveLogFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        walletContext = (WealthContext) ServiceLocator.getService("wealth_context");
	}

    public void load() {
        getLoader().load();
    }

    public void loadPage() {
        getPageLoader().load();
    }

    public boolean isLoaded() {
        // Reads only the first-load loader, so page loads do not affect when the progress view is
        // hidden.
        return getLoader().isFinished();
    }

    public TaskLoader getLoader() {
        if (dealLogLoader == null) {
            dealLogLoader = new TaskLoader(){
                @Override
                public void load() {
                    ExclusiveLogFragment fragment = fragmentRef.get();
                    Resources res = fragment.getViewHolder().getContext().getResources();
                    // reset() shows the progress view and clears state before the request, so a
                    // reply cannot have its finished bit wiped afterward.
                    reset();
                    // Arguments go in the order exclusive id, page size, page. This differs from
                    // the page-then-size order of the other list calls, so keep it in that order
                    // when editing.
                    walletContext.exclusiveDealLog(fragment.getModel().getExclusiveId(), res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getContext(), "nox_page_size")), fragment.getModel().getPage(), createCallback());
                }

                public void onSuccess(ResponseHolder resp) {
                        state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    // Cached items are cleared only on this first-load success; the page loader's
                    // onSuccess keeps them.
                    fragmentRef.get().getModel().getCachedItems().clear();
                    fragmentRef.get().refreshList();
                    // Success and failure both end here, so the progress view is hidden whichever
                    // way the request ends.
                    hideLoadingIfDone();
                }

                public void reset() {
                    state = 0;

                    // Reading the fragment here has no null check, so load() needs a live
                    // fragment.
                    ExclusiveLogFragment fragment = fragmentRef.get();
                    fragment.getViewHolder().getProgressView().setVisibility(View.VISIBLE);
                }

                public void onFailure(ResponseHolder resp) {
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                    hideLoadingIfDone();
                }

                private ExclusiveLogCallback createCallback() {
                    return new ExclusiveLogCallback(){
                        @Override
                        public void finish(ResponseHolder<KSAppUserExclusiveLogEntity> resp) {
                            Logger.debug(TAG, "exclusiveDealLog status:" + resp.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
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

        return dealLogLoader;
    }

    public TaskLoader getPageLoader() {
        if (pagedLogLoader == null) {
            pagedLogLoader = new TaskLoader<KSAppUserExclusiveLogEntity>(){

                @Override
                public void load() {
                    ExclusiveLogFragment fragment = fragmentRef.get();
                    Resources res = fragment.getViewHolder().getContext().getResources();
                    reset();
                    // Same request as the first load; the page fetched is whatever the model's
                    // getPage() returns when loadPage() runs.
                    walletContext.exclusiveDealLog(fragment.getModel().getExclusiveId(), res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getContext(), "nox_page_size")), fragment.getModel().getPage(), createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppUserExclusiveLogEntity> resp) {
                        state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    fragmentRef.get().refreshList();
                }

                // Empty, so a page load neither shows the progress view nor changes any fragment
                // state before the request.
                public void reset() {

                }

                public void onFailure(ResponseHolder<KSAppUserExclusiveLogEntity> resp) {
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                }

                private ExclusiveLogCallback createCallback() {
                    return new ExclusiveLogCallback(){
                        @Override
                        public void finish(ResponseHolder<KSAppUserExclusiveLogEntity> resp) {
                            Logger.debug(TAG, "exclusiveDealLog status:" + resp.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            // Sets only this loader's bit; isLoaded() is unaffected.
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

        return pagedLogLoader;
    }

    /**
     * Synchronized on the presenter. Only the first-load loader calls it, and only after its
     * finished bit is set. It hides the progress view before calling onLoadFinished.
     */
    private synchronized void hideLoadingIfDone() {
        if (!isLoaded()) {
            return;
        }

        ExclusiveLogFragment fragment = fragmentRef.get();
        fragment.getViewHolder().getProgressView().setVisibility(View.GONE);
        fragment.onLoadFinished();
    }
}
