/*
 * Drives the first load of the user center screen. Eight TaskLoader objects each send one
 * asynchronous request through a service context that the constructor takes from ServiceLocator.
 * Each getter creates its task lazily and keeps it in a field. Each callback marks its task
 * finished, then either writes the result into the fragment's model and asks the fragment to show
 * it, or shows the error message, and then calls finishLoading. finishLoading hides the progress
 * bar and calls onLoadFinished once all eight tasks report finished. Two ActionTask objects run
 * logout and wallet selection outside that count, and the weakly held fragment lets late callbacks
 * stop early.
 */
package com.telvovex.sdk.noxpay.ui.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.common.ui.task.ActionTask;
import com.telvovex.sdk.common.ui.support.WebViewUtils;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.callback.ConfigCallback;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.payment.AdvertisementContext;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.AdCallback;
import com.telvovex.sdk.payment.callback.BalanceCallback;
import com.telvovex.sdk.payment.callback.ExclusiveCallback;
import com.telvovex.sdk.payment.callback.OrderCallback;
import com.telvovex.sdk.share.callback.PayCallback;
import com.telvovex.sdk.share.callback.QrCallback;
import com.telvovex.sdk.share.ShareContext;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.LogoutCallback;
import com.telvovex.sdk.user.callback.UserProfileCallback;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSQrEntity;
import com.nox.client.entity.KSUserEntity;

import java.lang.ref.WeakReference;

/**
 * 用户中心loader
 */
public class UserCenterLoader {

    /**
     * Tag passed to Logger together with each response's status code.
     */
    public static final String TAG = "com.telvovex.sdk.noxpay.ui.c.a";

    /**
     * fragment
     */
    private WeakReference<UserCenterFragment> fragmentRef;

    /**
     * 用户context
     */
    private UserContext userContext;

    /**
     * 钱包context
     */
    private WealthContext wealthContext;

    /**
     * 应用配置context
     */
    private ConfigContext configContext;

    /**
     * 分享context
     */
    private ShareContext shareContext;

    /**
     * 广告context
     */
    private AdvertisementContext adContext;

    /**
     * payment context
     */
    private PaymentContext paymentContext;

    /**
     * 用户信息请求
     */
    private TaskLoader userProfileTask;

    /**
     * 余额请求
     */
    private TaskLoader balanceTask;

    /**
     * 应用配置请求
     */
    private TaskLoader configTask;

    /**
     * 专属钱包请求
     */
    private TaskLoader exclusiveTask;

    /**
     * 分享链接请求
     */
    private TaskLoader downloadUrlTask;

    /**
     * 二维码请求
     */
    private TaskLoader qrTask;

    /**
     * 活动请求
     */
    private TaskLoader activeAdTask;

    /**
     * 在途订单请求
     */
    private TaskLoader orderTask;

    /**
     * 注销登录请求
     */
    private ActionTask logoutTask;

    /**
     * 用户选择钱包
     */
    private ActionTask selectTask;

    /**
     * 构造器
     *
     * @param fragment fragment
     */
    public UserCenterLoader(UserCenterFragment fragment) {
        // Held weakly so that a pending callback does not keep the fragment alive. Every callback
        // and action reads it again through get(), which returns null once the fragment has been
        // collected.
        this.fragmentRef = new WeakReference<UserCenterFragment>(fragment);
        // Each service is looked up by a string key. The cast throws ClassCastException if a key
        // maps to an object of another type, so these keys must match the names the services were
        // registered under.
        this.userContext = (UserContext) ServiceLocator.getService(
                "user_context"
        );
        this.wealthContext = (WealthContext) ServiceLocator.getService(
                "wealth_context"
        );
        this.configContext = (ConfigContext) ServiceLocator.getService(
                "config_context"
        );
        this.shareContext = (ShareContext) ServiceLocator.getService(
                "share_context"
        );
        this.adContext = (AdvertisementContext) ServiceLocator.getService(
                "advertisement_context"
        );
        this.paymentContext = (PaymentContext) ServiceLocator.getService(
                "payment_context"
        );
    }

    /**
     * 完成所有请求处理
     */
    private synchronized void finishLoading() {
        // Every task's onSuccess and onFailure call this after setting their own finished bit, so
        // the check passes only on the last of the eight answers. For example, with seven answers
        // in and the order list still pending, nothing happens, and the order callback later hides
        // the bar. Being synchronized on this loader, two callbacks cannot run the check at the
        // same time.
        if (this.isAllLoaded()) {
            // Reached from task callbacks that have already returned early when this reference was
            // null.
            UserCenterFragment fragment = this.fragmentRef.get();
            fragment.getPresenter().getProgressBar().setVisibility(View.GONE);
            // Runs after the bar is hidden. It runs again whenever a later answer arrives while
            // all eight tasks are still marked finished, for example after one task is reloaded on
            // its own.
            fragment.onLoadFinished();
        }
    }

    /**
     * 载入全部数据
     */
    public void loadAll() {
        UserCenterFragment fragment = this.fragmentRef.get();
        // Shown before any request starts. Only finishLoading hides it again, after the last of
        // the eight answers.
        fragment.getPresenter().getProgressBar().setVisibility(View.VISIBLE);
        // Each getter creates its task on first use, and load() clears that task's state before
        // sending. All eight therefore count as unfinished until their own answers arrive, and the
        // order of these calls does not decide which answer ends the load.
        this.getUserProfileTask().load();
        this.getBalanceTask().load();
        this.getConfigTask().load();
        this.getExclusiveTask().load();
        this.getDownloadUrlTask().load();
        this.getQrTask().load();
        this.getActiveAdTask().load();
        this.getOrderTask().load();
    }

    /**
     * 打开活动
     *
     * @param idx index
     */
    public void openActiveAd(int idx) {
        UserCenterFragment fragment = this.fragmentRef.get();
        // Rejects an index outside the model's ad list. With three ads, idx 3 gives 4 > 3 and
        // returns, while idx 2 gives 3 > 3, which is false, and opens the third ad. With an empty
        // list every index returns here.
        if (idx + 1 > fragment.getModel().getActiveAds().size() || idx < 0) {
            return;
        }

        // Hands the stored ad entity itself, not its index, to the advertisement context.
        this.adContext.openActiveAd(fragment.getModel().getActiveAds().get(idx));
    }

    /**
     * 注销登录
     */
    public void logout() {
        // Uses the lazily created logout task. The server's answer is handled only in that task's
        // callback.
        this.getLogoutTask().execute();
    }

    /**
     * 钱包选择任务
     */
    public void runSelect() {
        // Does nothing unless the model holds a selected wallet; the select task makes that check.
        this.getSelectTask().execute();
    }

    /**
     * 全部完成
     *
     * @return true or false
     */
    public boolean isAllLoaded() {
        // Calls every getter, so any task not yet created is created here. The && chain stops at
        // the first task that is not finished, and the tasks after it are not asked.
        return (
                this.getUserProfileTask().isFinished() &&
                        this.getBalanceTask().isFinished() &&
                        this.getConfigTask().isFinished() &&
                        this.getExclusiveTask().isFinished() &&
                        this.getDownloadUrlTask().isFinished() &&
                        this.getQrTask().isFinished() &&
                        this.getActiveAdTask().isFinished() &&
                        this.getOrderTask().isFinished()
        );
    }

    /**
     * Builds the config task on first call and returns the same instance afterwards. The anonymous
     * class tracks progress in the state bit field it inherits from TaskLoader.
     */
    public TaskLoader getConfigTask() {
        if (this.configTask == null) {
            this.configTask = new TaskLoader<NoxConfigEntity>() {

                /**
                 * 返回回调
                 *
                 * @return ConfigCallback Callback
                 */
                private ConfigCallback createCallback() {
                    // A fresh callback object is made for every load, and each one reports back
                    // into this same task instance.
                    return new ConfigCallback() {
                        @Override
                        public void finish(
                                ResponseHolder<NoxConfigEntity> response
                        ) {
                            Logger.log(TAG, "findSDKConfig status:" + response.getCode());
                            // When the fragment has been collected, the answer is dropped without
                            // setting STATE_FINISHED. The task's finished bit stays clear and
                            // finishLoading is not reached from this answer.
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            // Set before dispatching so that the finishLoading call inside
                            // onSuccess or onFailure already sees this task as finished. Setting
                            // it after the dispatch would leave the last answer unable to end the
                            // load.
                            state |= STATE_FINISHED;
                            // Code 0 is the only success. Every other code takes the failure path
                            // with the server's message.
                            if (response.getCode() == 0) {
                                onSuccess(response);
                            } else {
                                onFailure(response);
                            }
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    // Clearing state first makes a repeated load count as unfinished until its
                    // new answer comes back.
                    this.reset();
                    configContext.findSdkConfig(this.createCallback());
                }

                /**
                 * 成功
                 */
                public void onSuccess(ResponseHolder<NoxConfigEntity> response) {
                    // Only this path sets STATE_SUCCESS, so a finished task without this bit is
                    // one whose request failed.
                    state |= STATE_SUCCESS;
                    // The model is updated before showConfig so that the view reads the new
                    // config.
                    fragmentRef.get().getModel().setConfig(
                            response.getData()
                    );
                    fragmentRef.get().showConfig();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    // Setting the whole field to zero clears the finished and success bits
                    // together.
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(ResponseHolder<NoxConfigEntity> response) {
                    // Shows the response message and leaves the config already in the model
                    // untouched.
                    fragmentRef.get().getNotifier().show(response.getMessage());
                    // A failure still counts toward completion, so one failed request does not
                    // keep the progress bar on screen.
                    finishLoading();
                }
            };
        }

        return this.configTask;
    }

    public TaskLoader getBalanceTask() {
        if (this.balanceTask == null) {
            this.balanceTask = new TaskLoader<KSBalanceEntity>() {

                /**
                 * 返回回调
                 *
                 * @return BalanceCallback Callback
                 */
                private BalanceCallback createCallback() {
                    return new BalanceCallback() {
                        @Override
                        public void finish(
                                ResponseHolder<KSBalanceEntity> response
                        ) {
                            // Logged before the fragment check, so the status is recorded even
                            // when the answer is then dropped.
                            Logger.log(TAG, "balance status:" + response.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            // Both branches set STATE_FINISHED before dispatching, which has the
                            // same effect as setting it once above the if.
                            if (response.getCode() == 0) {
                                state |= STATE_FINISHED;
                                onSuccess(response);
                            } else {
                                state |= STATE_FINISHED;
                                onFailure(response);
                            }
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    this.reset();
                    wealthContext.getBalance(this.createCallback());
                }

                /**
                 * 成功
                 */
                public void onSuccess(ResponseHolder<KSBalanceEntity> response) {
                    state |= STATE_SUCCESS;
                    // Stores the balance entity in the model, then asks the fragment to redraw it.
                    fragmentRef.get().getModel().setBalance(
                            response.getData()
                    );
                    fragmentRef.get().showBalance();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(
                        ResponseHolder<KSBalanceEntity> response
                ) {
                    // Failure keeps any balance already in the model and only shows the message.
                    fragmentRef.get().getNotifier().show(response.getMessage());
                    finishLoading();
                }
            };
        }

        return this.balanceTask;
    }

    /**
     * 专属余额
     *
     * @return TaskLoader
     */
    public TaskLoader getExclusiveTask() {
        if (this.exclusiveTask == null) {
            // Created as a raw TaskLoader, so onSuccess and onFailure take an untyped
            // ResponseHolder, while the callback still receives the typed holder.
            this.exclusiveTask = new TaskLoader() {
                /**
                 * 返回回调
                 *
                 * @return ExclusiveCallback Callback
                 */
                private ExclusiveCallback createCallback() {
                    return new ExclusiveCallback() {
                        @Override
                        public void finish(
                                ResponseHolder<KSAppUserExclusiveEntity> response
                        ) {
                            Logger.log(TAG, "exclusiveBalanceList status:" + response.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            // As in the other tasks, finished is marked before the branch so that
                            // finishLoading counts this answer.
                            state |= STATE_FINISHED;
                            if (response.getCode() == 0) {
                                onSuccess(response);
                            } else {
                                onFailure(response);
                            }
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    this.reset();
                    wealthContext.exclusiveBalanceList(this.createCallback());
                }

                /**
                 * 成功
                 */
                public void onSuccess(ResponseHolder response) {
                    state |= STATE_SUCCESS;
                    // This answer is a list and is read with getDataList, not the single entity
                    // that getData returns in the other tasks.
                    fragmentRef.get().getModel().setExclusiveBalances(
                            response.getDataList()
                    );
                    fragmentRef.get().showExclusiveBalances();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(
                        ResponseHolder response
                ) {
                    fragmentRef.get().getNotifier().show(response.getMessage());
                    finishLoading();
                }
            };
        }

        return this.exclusiveTask;
    }

    /**
     * 用户信息请求
     *
     * @return TaskLoader TaskLoader
     */
    public TaskLoader getUserProfileTask() {
        if (this.userProfileTask == null) {
            this.userProfileTask = new TaskLoader<KSUserEntity>() {

                /**
                 * 返回回调
                 *
                 * @return UserProfileCallback Callback
                 */
                private UserProfileCallback createCallback() {
                    return new UserProfileCallback() {
                        @Override
                        public void finish(ResponseHolder<KSUserEntity> response) {
                            Logger.log(TAG, "userProfile status:" + response.getCode());
                            // Unlike the other tasks, this one also logs the early return when the
                            // fragment has been collected.
                            if (fragmentRef.get() == null) {
                                Logger.log(TAG, "dialog is null");
                                return;
                            }
                            if (response.getCode() == 0) {
                                state |= STATE_FINISHED;
                                onSuccess(response);
                            } else {
                                state |= STATE_FINISHED;
                                onFailure(response);
                            }
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    this.reset();
                    userContext.loadUserProfile(this.createCallback());
                }

                /**
                 * 成功
                 */
                public void onSuccess(ResponseHolder<KSUserEntity> response) {
                    state |= STATE_SUCCESS;
                    // Replaces the model's user; UserCenterPresenter.loadUserProfile writes the
                    // same model field on a later refresh.
                    fragmentRef.get().getModel().setUser(response.getData());
                    fragmentRef.get().showUserProfile();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(ResponseHolder<KSUserEntity> response) {
                    fragmentRef.get().getNotifier().show(
                            response.getMessage()
                    );
                    finishLoading();
                }
            };
        }

        return this.userProfileTask;
    }


    /**
     * 注销登录请求
     *
     * @return ActionTask
     */
    public ActionTask getLogoutTask() {
        if (this.logoutTask == null) {
            // Built once and reused. Unlike the loaders it has no state bits and takes no part in
            // isAllLoaded.
            this.logoutTask = new ActionTask() {

                /**
                 * 执行
                 */
                @Override
                public void execute() {
                    // A new logout request is sent on every execute. A non-zero code is only
                    // logged, with no message shown and the screen left open.
                    userContext.logout(new LogoutCallback() {
                        @Override
                        public void finish(ResponseHolder<KSUserEntity> response) {
                            Logger.log(TAG, "logout status:" + response.getCode());
                            if (response.getCode() == 0) {
                                // A fragment already collected has no activity left to finish.
                                if (fragmentRef.get() != null) {
                                    fragmentRef.get().getPresenter().finishActivity();
                                }
                                // Runs after the activity is asked to finish, and still runs when
                                // the fragment is already gone.
                                userContext.handleLogout(response);
                            }
                        }
                    });
                }
            };
        }
        return this.logoutTask;
    }

    /**
     * 分享链接请求
     *
     * @return TaskLoader TaskLoader
     */
    public TaskLoader getDownloadUrlTask() {
        if (this.downloadUrlTask == null) {
            // The success of this task depends on both the response code and whether the returned
            // QR image can be decoded.
            this.downloadUrlTask = new TaskLoader<KSCommonEntity>() {

                /**
                 * 返回回调
                 *
                 * @return PayCallback Callback
                 */
                private PayCallback createCallback() {
                    return new PayCallback() {
                        @Override
                        public void finish(
                                ResponseHolder<KSCommonEntity> response
                        ) {
                            Logger.log(TAG, "findAppDownloadUrl status:" + response.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            // Marked finished before either outcome, including the image check
                            // below, so every answer that reaches here counts once toward
                            // completion.
                            state |= STATE_FINISHED;
                            UserCenterFragment fragment = fragmentRef.get();
                            // Resources are read before the code check because the failure path
                            // for an undecodable image needs them.
                            Resources resources = fragment.getPresenter().getActivity().getResources();
                            if (response.getCode() == 0) {
                                // The data's qrCode parameter must decode as a Base64 bitmap. The
                                // bitmap is only tested for null here, and the model stores the
                                // whole entity, not the bitmap.
                                Bitmap bitmap = WebViewUtils.decodeBase64Bitmap(
                                        response.getData().getParams("qrCode").toString()
                                );
                                if (bitmap != null) {
                                    onSuccess(response);
                                    return;
                                }
                                // With a success code but an undecodable image, the server message
                                // is replaced by the localized string named
                                // nox_error_qrcode_illegal, found by name through ResourceUtil,
                                // before falling through to onFailure.
                                response.setMessage(
                                        resources.getString(
                                                ResourceUtil.getStringId(
                                                        fragment.getPresenter().getActivity(),
                                                        "nox_error_qrcode_illegal"
                                                )
                                        )
                                );
                            }
                            // Reached either for a non-zero code with the server's message, or for
                            // code 0 whose image did not decode.
                            onFailure(response);
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    this.reset();
                    shareContext.findAppDownloadUrl(this.createCallback());
                }

                /**
                 * 成功
                 */
                public void onSuccess(
                        ResponseHolder<KSCommonEntity> response
                ) {
                    state |= STATE_SUCCESS;
                    // The entity is kept in the model before showDownloadUrl reads it.
                    fragmentRef.get().getModel().setDownloadInfo(response.getData());
                    fragmentRef.get().showDownloadUrl();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(
                        ResponseHolder<KSCommonEntity> response
                ) {
                    fragmentRef.get().getNotifier().show(
                            response.getMessage()
                    );
                    finishLoading();
                }
            };
        }

        return this.downloadUrlTask;
    }

    /**
     * 二维码请求
     *
     * @return TaskLoader TaskLoader
     */
    public TaskLoader getQrTask() {
        if (this.qrTask == null) {
            this.qrTask = new TaskLoader<KSQrEntity>() {

                /**
                 * 返回回调
                 *
                 * @return QrCallback Callback
                 */
                private QrCallback createCallback() {
                    return new QrCallback() {
                        @Override
                        public void finish(
                                ResponseHolder<KSQrEntity> response
                        ) {
                            // The log label names the request this task sends,
                            // findAppDownloadActive.
                            Logger.log(TAG, "findAppDownloadActive status:" + response.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
                            if (response.getCode() == 0) {
                                onSuccess(response);
                            } else {
                                onFailure(response);
                            }
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    this.reset();
                    shareContext.findAppDownloadActive(this.createCallback());
                }

                /**
                 * 成功
                 */
                public void onSuccess(ResponseHolder<KSQrEntity> response) {
                    state |= STATE_SUCCESS;
                    // Stores the QR entity in the model, then asks the fragment to show it.
                    fragmentRef.get().getModel().setQr(response.getData());
                    fragmentRef.get().showQrCode();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(
                        ResponseHolder<KSQrEntity> response
                ) {
                    fragmentRef.get().getNotifier().show(
                            response.getMessage()
                    );
                    finishLoading();
                }
            };
        }

        return this.qrTask;
    }

    /**
     * 代金券选择
     *
     * @return selectTask
     */
    public ActionTask getSelectTask() {
        if (this.selectTask == null) {
            // Built once. Each execute reads the model's current selection, so it uses whatever
            // wallet is selected at that moment.
            this.selectTask = new ActionTask() {

                /**
                 * 执行
                 */
                @Override
                public void execute() {
                    // A null selection means there is nothing to send and the call is skipped. A
                    // non-null selection is read again from the model and passed to the wealth
                    // context.
                    if (fragmentRef.get().getModel().getSelectedWallet() != null) {
                        wealthContext.selectWallet(
                                fragmentRef.get().getModel().getSelectedWallet()
                        );
                    }
                }
            };
        }

        return this.selectTask;
    }

    /**
     * 活动请求
     *
     * @return TaskLoader
     */
    public TaskLoader getActiveAdTask() {
        if (this.activeAdTask == null) {
            this.activeAdTask = new TaskLoader<KSAppActiveUcAdEntity>() {

                /**
                 * 返回回调
                 *
                 * @return AdCallback Callback
                 */
                private AdCallback createCallback() {
                    return new AdCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppActiveUcAdEntity> response) {
                            Logger.log(TAG, "appActiveUcAdList status:" + response.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
                            if (response.getCode() == 0) {
                                onSuccess(response);
                            } else {
                                onFailure(response);
                            }
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    this.reset();
                    // The ad list requested here is the one that openActiveAd later indexes into
                    // after onSuccess stores it.
                    adContext.loadAppActiveUcAdList(this.createCallback());
                }

                /**
                 * 成功
                 */
                public void onSuccess(ResponseHolder<KSAppActiveUcAdEntity> response) {
                    state |= STATE_SUCCESS;
                    // Replaces the whole ad list in the model, so indexes passed to openActiveAd
                    // refer to this latest list.
                    fragmentRef.get().getModel().setActiveAds(
                            response.getDataList()
                    );
                    fragmentRef.get().showActiveAds();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(
                        ResponseHolder<KSAppActiveUcAdEntity> response
                ) {
                    fragmentRef.get().getNotifier().show(
                            response.getMessage()
                    );
                    finishLoading();
                }
            };
        }

        return this.activeAdTask;
    }

    /**
     * 在途订单请求
     *
     * @return TaskLoader
     */
    public TaskLoader getOrderTask() {
        if (this.orderTask == null) {
            this.orderTask = new TaskLoader<KSMyOrderEntity>() {

                /**
                 * 返回回调
                 *
                 * @return OrderCallback Callback
                 */
                private OrderCallback createCallback() {
                    return new OrderCallback() {
                        @Override
                        public void finish(ResponseHolder<KSMyOrderEntity> response) {
                            Logger.log(TAG, "myOrderList status:" + response.getCode());
                            if (fragmentRef.get() == null) {
                                return;
                            }
                            state |= STATE_FINISHED;
                            if (response.getCode() == 0) {
                                onSuccess(response);
                            } else {
                                onFailure(response);
                            }
                        }
                    };
                }

                /**
                 * 执行
                 */
                @Override
                public void load() {
                    // Needs the fragment still present, since the page size is read from the
                    // activity's resources through it. It is read before reset, which does not
                    // touch the fragment.
                    Resources resources = fragmentRef.get().getPresenter().getActivity().getResources();
                    this.reset();
                    // Asks for the first page, sized by the integer resource
                    // nox_page_size.
                    paymentContext.getMyOrderList(
                            1,
                            resources.getInteger(
                                    ResourceUtil.getIntegerId(
                                            fragmentRef.get().getPresenter().getActivity(),
                                            "nox_page_size"
                                    )
                            ),
                            this.createCallback()
                    );
                }

                /**
                 * 成功
                 */
                public void onSuccess(
                        ResponseHolder<KSMyOrderEntity> response
                ) {
                    state |= STATE_SUCCESS;
                    // Stores the returned page of orders and, next to it, the total that the
                    // response reports, kept as given and not counted from the list.
                    fragmentRef.get().getModel().setOrders(
                            response.getDataList()
                    );
                    fragmentRef.get().getModel().setOrderTotal(response.getTotal());
                    fragmentRef.get().showOrders();
                    finishLoading();
                }

                /**
                 * 重置
                 */
                public void reset() {
                    state = 0;
                }

                /**
                 * 失败
                 */
                public void onFailure(
                        ResponseHolder<KSMyOrderEntity> response
                ) {
                    fragmentRef.get().getNotifier().show(
                            response.getMessage()
                    );
                    finishLoading();
                }
            };
        }

        return this.orderTask;
    }
}
