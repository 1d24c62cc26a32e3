/*
 * Loads the user's exclusive balance list in one request, with no paging. load() runs a loader
 * created on first use. Its reset() clears state and shows the progress view, and it then calls
 * exclusiveBalanceList with a callback. On a reply the callback sets the finished bit and either
 * appends the items or shows the message. Both paths end in hideLoadingIfDone, which hides the
 * progress view and calls the fragment's onLoadFinished once isLoaded() is true.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.view.View;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.ExclusiveCallback;
import com.telvovex.sdk.payment.ui.view.ExclusiveListFragment;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppUserExclusiveEntity;

import java.lang.ref.WeakReference;

public class ExclusiveListPresenter {

	public static final String TAG = "com.telvovex.sdk.payment.ui.d.e";
    private TaskLoader loader;

    private WeakReference<ExclusiveListFragment> fragmentRef;

    private WealthContext walletContext;


	
	public ExclusiveListPresenter(ExclusiveListFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        walletContext = (WealthContext) ServiceLocator.getService("wealth_context");
	}

    /**
     * Synchronized on the presenter. It returns early until the loader reports finished; finish
     * sets that bit before calling onSuccess or onFailure, the only callers.
     */
    private synchronized void hideLoadingIfDone() {
        if (!isLoaded()) {
            return;
        }

        ExclusiveListFragment fragment = fragmentRef.get();
        fragment.getViewHolder().getProgressView().setVisibility(View.GONE);
        fragment.onLoadFinished();
    }

    public void load() {
        getLoader().load();
    }

    public boolean isLoaded() {
        // True once a reply has set the finished bit, whether or not the request succeeded.
        return getLoader().isFinished();
    }

    public TaskLoader getLoader() {
        if (loader == null) {
            loader = new TaskLoader(){

                @Override
                public void load() {
                    // reset() runs before the request so that the progress view is visible and
                    // stale bits are gone before any reply can set the finished bit.
                    reset();
                    walletContext.exclusiveBalanceList(createCallback());
                }

                public void onSuccess(ResponseHolder resp) {
                        state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    fragmentRef.get().refreshList();
                    hideLoadingIfDone();
                }

                public void reset() {
                    state = 0;

                    // No null check here, so load() requires a live fragment.
                    ExclusiveListFragment fragment = fragmentRef.get();
                    fragment.getViewHolder().getProgressView().setVisibility(View.VISIBLE);
                }

                public void onFailure(ResponseHolder resp) {
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                    hideLoadingIfDone();
                }

                private ExclusiveCallback createCallback() {
                    return new ExclusiveCallback(){
                        @Override
                        public void finish(ResponseHolder<KSAppUserExclusiveEntity> resp) {
                            Logger.debug(TAG, "exclusiveBalanceList status:" + resp.getCode());
                            // When the fragment is gone, the reply is dropped and the progress
                            // view is left as it was.
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
                            // Code 0 means success; any other code shows the message and still
                            // hides the progress view through onFailure.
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

        return loader;
    }

}
