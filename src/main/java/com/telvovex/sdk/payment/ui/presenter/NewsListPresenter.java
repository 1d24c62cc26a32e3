/*
 * Loads pages of app messages into a news list and marks unread messages as read. The first-load
 * loader and the page loader both call appMsgList with the model's page and the nox_page_size page
 * size. Only the first-load loader shows the progress view, clears cached items on success and
 * ends in hideLoadingIfDone; the page loader instead clears loadingMore after each reply.
 * readAll() runs a Task, built once, that sends the model's unread messages to readAppMsg and
 * starts syncAppMsgUcList when that call finishes. The fragment is held weakly.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;
import android.view.View;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.Task;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.AppMsgCallback;
import com.telvovex.sdk.payment.ui.view.NewsListFragment;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppMsgEntity;

import java.lang.ref.WeakReference;

public class NewsListPresenter {

	public static final String TAG = "com.telvovex.sdk.payment.ui.d.g";

    private TaskLoader appMsgLoader;
    private TaskLoader pagedMsgLoader;
    /**
     * Built on first readAll() and reused; each execute() reads the unread list afresh.
     */
    private Task readAppMsgTask;
    private WeakReference<NewsListFragment> fragmentRef;
    private WealthContext walletContext;


	public NewsListPresenter(NewsListFragment fragment) {
        fragmentRef = new WeakReference<NewsListFragment>(fragment);
        walletContext = (WealthContext) ServiceLocator.getService("wealth_context");
	}

    /**
     * Synchronized on the presenter. Only the first-load loader calls it, after finish has set the
     * finished bit, so it hides the progress view and calls onLoadFinished on both success and
     * failure.
     */
    private synchronized void hideLoadingIfDone() {
        if (!isLoaded()) {
            return;
        }

        NewsListFragment fragment = fragmentRef.get();
        fragment.getViewHolder().getProgressView().setVisibility(View.GONE);
        fragment.onLoadFinished();
    }

    public boolean isLoaded() {
        // Reads only the first-load loader; the page loader's replies never change this result.
        return getLoader().isFinished();
    }

    public void load() {
        getLoader().load();
    }

    public void loadPage() {
        getPageLoader().load();
    }

    public TaskLoader getLoader() {
        if (appMsgLoader == null) {
            appMsgLoader = new TaskLoader() {
                @Override
                public void load() {
                    // Here reset() runs before the fragment is read; it shows the progress view
                    // and clears state before the request goes out.
                    reset();
                    NewsListFragment fragment = fragmentRef.get();
                    Resources res = fragment.getViewHolder().getActivity().getResources();
                    // The page size resource is resolved against the view holder's activity, which
                    // must be non-null when load() runs.
                    walletContext.appMsgList(fragment.getModel().getPage(), res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getActivity(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder resp) {
                        state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    // The cache is cleared only on this first-load success path; page loads leave
                    // it as is.
                    fragmentRef.get().getModel().getCachedItems().clear();
                    fragmentRef.get().refreshList();
                    hideLoadingIfDone();
                }

                public void reset() {
                    state = 0;

                    NewsListFragment fragment = fragmentRef.get();
                    fragment.getViewHolder().getProgressView().setVisibility(View.VISIBLE);
                }

                public void onFailure(ResponseHolder resp) {
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                    hideLoadingIfDone();
                }

                private AppMsgCallback createCallback() {
                    return new AppMsgCallback(){
                        @Override
                        public void finish(ResponseHolder<KSAppMsgEntity> resp) {
                            Logger.debug(TAG, "appMsgList status:" + resp.getCode());
                            // When the fragment is gone, the reply is dropped and the progress
                            // view is left as it was.
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
                            // Code 0 is success; any other code shows resp.getMessage() through
                            // onFailure.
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

        return appMsgLoader;
    }

    public TaskLoader getPageLoader() {
        if (pagedMsgLoader == null) {
            pagedMsgLoader = new TaskLoader(){
                @Override
                public void load() {
                    NewsListFragment fragment = fragmentRef.get();
                    Resources res = fragment.getViewHolder().getActivity().getResources();
                    reset();
                    // The page fetched is whatever the model's getPage() returns when loadPage()
                    // runs.
                    walletContext.appMsgList(fragment.getModel().getPage(), res.getInteger(ResourceUtil.getIntegerId(fragment.getViewHolder().getActivity(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder resp) {
                        state |= STATE_SUCCESS;
                    fragmentRef.get().getModel().addItems(resp.getDataList());
                    fragmentRef.get().refreshList();
                }

                // Clears only this loader's bits and shows no progress view.
                public void reset() {
                    state = 0;
                }

                public void onFailure(ResponseHolder resp) {
                    fragmentRef.get().getNotifier().show(resp.getMessage());
                }

                private AppMsgCallback createCallback() {
                    return new AppMsgCallback(){
                        @Override
                        public void finish(ResponseHolder<KSAppMsgEntity> resp) {
                            Logger.debug(TAG, "appMsgList status:" + resp.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            // Sets only this loader's bit; isLoaded() and hideLoadingIfDone ignore
                            // it.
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

        return pagedMsgLoader;
    }

    public void readAll() {
        // Each call reuses the one Task built by getReadTask(), so repeated calls send repeated
        // read requests.
        getReadTask().execute();
    }

    public Task getReadTask() {
        if (readAppMsgTask == null) {
            readAppMsgTask = new Task(){
                @Override
                public void execute() {
                    Logger.debug(TAG, "readAppMsg");
                    // The fragment is read without a null check when execute() runs, and the
                    // unread messages it returns at that moment are what gets sent.
                    walletContext.readAppMsg(fragmentRef.get().getModel().getUnreadMessages(), new AppMsgCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppMsgEntity> resp) {
                            // The sync starts whenever readAppMsg finishes; the response code is
                            // only logged, not checked.
                            Logger.debug(TAG, "syncAppMsgUcList");
                            // With no callback, the sync result is not reported back here.
                            walletContext.syncAppMsgUcList(null);
                        }
                    });
                }
            };
        }

        return readAppMsgTask;
    }

}
