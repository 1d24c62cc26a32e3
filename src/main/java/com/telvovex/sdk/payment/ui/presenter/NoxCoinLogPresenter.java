/*
 * Shows the coin transaction log by syncing from the server and then reading pages through one
 * shared PageQuery. load() runs a loader that calls dealList. On either outcome it sets the
 * query's page from the model, reads that page with queryDealLog, appends the items, clears cached
 * items and refreshes, and then hideLoadingIfDone hides the progress view once isLoaded() is true;
 * a failure also shows the message. loadPage() makes no server call: a Task reads the next page
 * through queryDealLog. Both paths reuse the PageQuery built in the constructor, so its page is
 * overwritten before every query.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;
import android.view.View;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.Task;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.DealLogCallback;
import com.telvovex.sdk.payment.model.PageQuery;
import com.telvovex.sdk.payment.ui.view.NoxCoinLogFragment;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSDealLogEntity;

import java.lang.ref.WeakReference;

public class NoxCoinLogPresenter {

	public static final String TAG = "com.telvovex.sdk.payment.ui.d.h";

    private TaskLoader loader;
    /**
     * Reused for every loadPage() call; it reads pages through queryDealLog and has no state of
     * its own.
     */
    private Task queryMoreTask;
    private WeakReference<NoxCoinLogFragment> fragmentRef;
    private WealthContext walletContext;
    /**
     * Built once, starting at page 1 with the nox_page_size page size; afterwards only its page
     * changes.
     */
    private PageQuery query;

	
	public NoxCoinLogPresenter(NoxCoinLogFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        // The constructor reads the fragment's view holder context at once, so the view holder
        // must exist when the presenter is created.
        Resources res = fragment.getViewHolder().getContext().getResources();
        walletContext = (WealthContext) ServiceLocator.getService("wealth_context");
        query = new PageQuery();
        query.setPage(1);
        query.setPageSize(res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getContext(), "nox_page_size")));
	}

    private synchronized void hideLoadingIfDone() {
        if (!isLoaded()) {
            return;
        }

        NoxCoinLogFragment fragment = fragmentRef.get();
        fragment.getViewHolder().getProgressView().setVisibility(View.GONE);
        fragment.onLoadFinished();
    }

    public void load() {
        getLoader().load();
    }

    public void loadPage() {
        // No network request: the next page comes straight from queryDealLog.
        getQueryMoreTask().execute();
    }

    public boolean isLoaded() {
        return getLoader().isFinished();
    }

    public TaskLoader getLoader() {
        if (loader == null) {
            loader = new TaskLoader() {
                @Override
                public void load() {
                    reset();
                    // dealList's reply is used only as a signal; the items shown come from
                    // queryDealLog in onSuccess and onFailure.
                    walletContext.dealList(createCallback());
                }

                public void onSuccess(ResponseHolder resp) {
                    state |= STATE_SUCCESS;
                    // the list is read back through the page query after the sync
                    query.setPage(fragmentRef.get().getModel().getPage());
                    // The returned PageQuery's items are used on the next line, so the read
                    // finishes within this callback.
                    PageQuery queryResult = walletContext.queryDealLog(query);
                    fragmentRef.get().getModel().addItems(queryResult.getItems());
                    // Clearing the cache follows the append, as in the other presenters'
                    // first-load success paths.
                    fragmentRef.get().getModel().getCachedItems().clear();
                    fragmentRef.get().refreshList();
                    hideLoadingIfDone();
                }

                public void reset() {
                    NoxCoinLogFragment fragment = fragmentRef.get();
                    fragment.getViewHolder().getProgressView().setVisibility(View.VISIBLE);
                }

                public void onFailure(ResponseHolder resp) {
                    // On failure the list is still filled from queryDealLog for the current page
                    // before the message is shown.
                    query.setPage(fragmentRef.get().getModel().getPage());
                    PageQuery queryResult = walletContext.queryDealLog(query);
                    fragmentRef.get().getModel().addItems(queryResult.getItems());
                    fragmentRef.get().getModel().getCachedItems().clear();
                    fragmentRef.get().refreshList();
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                    // Also runs on failure, because finish set the finished bit before calling
                    // onFailure, so the progress view is hidden here too.
                    hideLoadingIfDone();
                }

                private DealLogCallback createCallback() {
                    return new DealLogCallback(){
                        @Override
                        public void finish(ResponseHolder<KSDealLogEntity> resp) {
                            Logger.debug(TAG, "dealList status:" + resp.getCode());
                            // When the fragment is gone, the reply is dropped and no query is run.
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

        return loader;
    }

    public Task getQueryMoreTask() {
        if (queryMoreTask == null) {
            queryMoreTask = new Task(){
                @Override
                public void execute() {
                    Logger.debug(TAG, "run task QueryLogMore");
                    NoxCoinLogFragment fragment = fragmentRef.get();
                    // The shared query's page is overwritten with the model's current page before
                    // each read; for example, a model page of 3 reads page 3 with the configured
                    // page size.
                    query.setPage(fragment.getModel().getPage());
                    PageQuery queryResult = walletContext.queryDealLog(query);
                    fragment.getModel().addItems(queryResult.getItems());
                    fragment.refreshList();
                    // Cleared right after the synchronous read, since this path has no callback to
                    // do it.
                    fragmentRef.get().loadingMore = false;
                }
            };
        }

        return queryMoreTask;
    }

}
