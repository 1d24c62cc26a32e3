/*
 * Loads the user's vouchers in pages through the shared wealth context and applies the one the
 * user selects. Two lazily created task loaders send the same request with the adapter's current
 * page and a resource-defined page size. The first-page task used by refresh also clears checked
 * items and, on success or failure, tells the fragment the list is ready; the page task used by
 * loadMore only appends items and clears the fragment's loading flag. isFirstPageLoaded reports
 * the first-page task's finished flag, which notifyIfLoaded checks. applyVoucher passes the
 * adapter's selected voucher, if any, to the wealth context.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.common.ui.task.UiAction;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.VoucherCallback;
import com.telvovex.sdk.payment.ui.view.VoucherListFragment;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;

import java.lang.ref.WeakReference;

public class VoucherListPresenter {
    public static final String TAG = "com.telvovex.sdk.payment.ui.d.m";
    /**
     * Each response callback returns before touching any state when this has been cleared, so a
     * late reply after the fragment is gone changes nothing, not even the task's flags.
     */
    private WeakReference<VoucherListFragment> fragmentRef;
    private WealthContext wealthContext;

    private TaskLoader voucherListTask;
    private TaskLoader voucherPageTask;
    private UiAction selectVoucherAction;

    public VoucherListPresenter(VoucherListFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        // Looked up under its own key; the cast requires the object registered there to be a
        // WealthContext.
        this.wealthContext = (WealthContext) ServiceLocator.getService("wealth_context");
    }

    /**
     * Tells the fragment the list is ready once the first-page task reports it has finished. It is
     * called after both success and failure.
     */
    private synchronized void notifyIfLoaded() {
        // Synchronized on the presenter, so concurrent callers for one presenter run the check and
        // the notification one at a time.
        if (isFirstPageLoaded()) {
            fragmentRef.get().onVoucherListReady();
        }
    }

    //refresh
    public void refresh() {
        // Refresh goes through the first-page task, which resets its flags and later reports
        // readiness; loadMore uses the separate page task, which does not report readiness.
        getVoucherListTask().load();
    }

    public void loadMore() {
        getVoucherPageTask().load();
    }

    public void applyVoucher() {
        getSelectVoucherAction().execute();
    }

    public boolean isFirstPageLoaded() {
        // False from the moment refresh starts, because prepare sets state to 0, until the
        // callback sets STATE_FINISHED; for example right after refresh returns this is false even
        // if an earlier load had finished.
        return getVoucherListTask().isFinished();
    }

    public TaskLoader getVoucherListTask() {
        if (voucherListTask == null) {
            voucherListTask = new TaskLoader<KSAppActiveVoucherUserEntity>() {
                private VoucherCallback createCallback() {
                    return new VoucherCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppActiveVoucherUserEntity> result) {
                            Logger.debug(TAG, "getMyVoucherList status:" + result.getCode());
                            //第一时间判空
                            if (fragmentRef.get() == null) {
                                return ;
                            }
                            // Set before either branch because both branches end in notifyIfLoaded,
                            // which asks this same task whether loading has finished.
                            state |= STATE_FINISHED;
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
                    VoucherListFragment fragment = fragmentRef.get();
                    Resources resources = fragment.getController().getContext().getResources();
                    prepare();
                    // Requests the adapter's current page, so which page this fetches depends on
                    // the adapter when refresh is called; page size comes from the integer
                    // resource nox_page_size.
                    wealthContext.getMyVoucherList(fragment.getAdapter().getPage(), resources.getInteger(ResourceUtil.getIntegerId(fragment.getController().getContext(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveVoucherUserEntity> result) {
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getAdapter().addItems(result.getDataList());
                    //第一次加载,清空Checked
                    fragmentRef.get().getAdapter().getCheckedItems().clear();
                    fragmentRef.get().refreshList();
                    // Called after refreshList so the fragment is told the list is ready only once
                    // it has been redrawn.
                    notifyIfLoaded();
                }

                public void prepare() {
                    // Clears both finished and success flags at the start of every load, so
                    // isFirstPageLoaded stays false while the request is in flight.
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppActiveVoucherUserEntity> result) {
                    fragmentRef.get().getLoadingView().showWeakError(result.getMessage());
                    // Readiness is reported on failure too, since STATE_FINISHED was set before
                    // dispatch; only STATE_SUCCESS tells the two outcomes apart.
                    notifyIfLoaded();
                }
            };
        }
        return voucherListTask;
    }

    public TaskLoader getVoucherPageTask() {
        if (voucherPageTask == null) {
            voucherPageTask = new TaskLoader<KSAppActiveVoucherUserEntity>() {
                private VoucherCallback createCallback() {
                    return new VoucherCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppActiveVoucherUserEntity> result) {
                            Logger.debug(TAG, "getMyVoucherList status:" + result.getCode());
                            //第一时间判空
                            if (fragmentRef.get() == null) {
                                return ;
                            }
                            state |= STATE_FINISHED;
                            if (result.getCode() == 0) {
                                onSuccess(result);
                            } else {
                                onFailure(result);
                            }
                            // Only this paging task clears the fragment's loading flag; the
                            // first-page task leaves it as it is.
                            fragmentRef.get().loading = false;
                        }
                    };
                }

                @Override
                public void load() {
                    VoucherListFragment fragment = fragmentRef.get();
                    Resources resources = fragment.getController().getContext().getResources();
                    prepare();
                    wealthContext.getMyVoucherList(fragment.getAdapter().getPage(), resources.getInteger(ResourceUtil.getIntegerId(fragment.getController().getContext(), "nox_page_size")), createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveVoucherUserEntity> result) {
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getAdapter().addItems(result.getDataList());
                    fragmentRef.get().refreshList();
                }

                public void prepare() {
                    // Resets this task's own flags only; the first-page task's finished flag,
                    // which isFirstPageLoaded reads, is left as it was by loadMore.
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppActiveVoucherUserEntity> result) {
                    fragmentRef.get().getLoadingView().showWeakError(result.getMessage());
                }
            };
        }
        return voucherPageTask;
    }

    public UiAction getSelectVoucherAction() {
        if (selectVoucherAction == null) {
            selectVoucherAction = new UiAction() {
                @Override
                public void execute() {
                    // Nothing is sent when no voucher is selected; the selection is read once to
                    // check it and again to pass it on.
                    if (fragmentRef.get().getAdapter().getSelectedVoucher() != null) {
                        wealthContext.selectVoucher(fragmentRef.get().getAdapter().getSelectedVoucher());
                    }
                }
            };
        }
        return selectVoucherAction;
    }
}
