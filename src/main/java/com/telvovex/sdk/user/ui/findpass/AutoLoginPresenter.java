/*
 * Runs a silent login behind an AutoLoginPrompt, then an account check and a heartbeat.
 * startAutoLogin loads the auto-login task. On code 0 it swaps the prompt for a success prompt.
 * After a delay it hands the result to the activity and closes it, and one second later it loads
 * the check task. Any other code sends the user to the full login dialog. The check task sets the
 * shared accountChecked flag and, on success, loads the heartbeat task, which sends that flag with
 * its request. Each task is built lazily once and then reused.
 */
package com.telvovex.sdk.user.ui.findpass;

import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.share.ui.widget.prompt.WeakSuccessPrompt;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.HeartBeatCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.UserCheckCallback;
import com.telvovex.sdk.user.ui.login.AutoLoginController;
import com.telvovex.sdk.user.ui.view.AutoLoginPrompt;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.common.ui.toast.ToastUtil;
import com.nox.client.entity.KSUserCheckEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserHeartBeatEntity;

import java.lang.ref.WeakReference;

public class AutoLoginPresenter {

    private static final String TAG = "com.telvovex.sdk.user.ui.d.b";

    /**
     * Written only by the check task: true after code 10160, false after code 0, and left
     * unchanged by every other code. Starts false and is sent with each heartbeat request.
     */
    private boolean accountChecked = false;

    private UserContext userContext;

    /**
     * Held weakly so the presenter does not keep a dismissed prompt alive. Callbacks re-read it
     * when they run, and the auto-login callback returns early when it is null.
     */
    private WeakReference<AutoLoginPrompt> promptRef;

    /**
     * Built on first call to its getter and reused afterwards; each load still creates a new
     * callback.
     */
    private TaskLoader autoLoginTask;

    private TaskLoader heartBeatTask;

    private TaskLoader checkTask;

    /**
     * Posts the delayed steps that follow a successful auto-login, so they run after the success
     * prompt has been visible for a while.
     */
    private WeakHandler handler;

    public AutoLoginPresenter(AutoLoginPrompt dialog) {
        promptRef = new WeakReference<>(dialog);
        // Looked up by key from the service registry; the cast requires that the service
        // registered under this key is a UserContext.
        userContext = (UserContext) ServiceLocator.getService("user_context");
        handler = new WeakHandler<>(this);
    }

    public void startAutoLogin() {
        getAutoLoginTask().load();
    }

    public TaskLoader getAutoLoginTask() {
        if (autoLoginTask == null) {
            autoLoginTask = new TaskLoader() {
                private LoginCallback createCallback() {
                    return new LoginCallback() {
                        @Override
                        public void finish(ResponseHolder<KSUserEntity> holder) {
                            Logger.debug(TAG, "autoLogin status:" + holder.getCode());

                            // Results that arrive after the prompt is collected or cancelled are
                            // dropped, because onSuccess and onFailure both read the prompt again.
                            if (promptRef.get() == null) return;

                            if (promptRef.get().isCancelled()) {
                                return;
                            }

                            // Only code 0 counts as success. Every other code falls back to manual
                            // login through onFailure.
                            if (holder.getCode() == 0) {
                                onSuccess(holder);
                            } else {
                                onFailure(holder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    onPreExecute();
                    userContext.autoLogin(createCallback());
                }

                public void onPreExecute() {

                }

                public void onSuccess(final ResponseHolder holder) {
                    // Without an activity there is no success prompt, no result delivery and no
                    // follow-up check. The controller is kept here, since the replaced prompt may
                    // be collected before the delayed close runs.
                    final AutoLoginController controller = promptRef.get().getController();
                    final NoxActivity activity = controller.getActivity();
                    if (activity == null) return;

                    KSUserEntity userEntity = promptRef.get().getModel().getUser();

                    final WeakSuccessPrompt prompt = WeakSuccessPrompt.newInstance(activity);
                    // The user name is joined directly to the localized suffix; no separator is
                    // added here.
                    prompt.setSuccessText(userEntity.getUserName() + activity.getResources().getString(ResourceUtil.getStringId(activity, "nox_msg_autologin_success")));

                    FragmentUtil.replace(activity, promptRef.get(), prompt);

                    // The delay comes from an integer resource, so the success prompt stays on
                    // screen for a configurable time before the activity is finished.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The result is delivered before close(), because close() finishes the
                            // activity.
                            activity.onLoginFinished(holder);
                            controller.close();

                            // The check task uses only userContext and the application context, so
                            // it can run one second after the activity has finished.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getCheckTask().load();
                                }
                            }, 1000L);
                        }
                    }, activity.getResources().getInteger(ResourceUtil.getIntegerId(activity, "nox_prompt_delay_time_success")));

                }

                public void onFailure(ResponseHolder holder) {

                    // Removes the auto-login prompt and opens the login dialog prefilled with the
                    // prompt's user.
                    promptRef.get().getController().startLogin();
                }
            };
        }
        return autoLoginTask;
    }

    public TaskLoader getHeartBeatTask() {
        if (heartBeatTask == null) {
            heartBeatTask = new TaskLoader() {
                private HeartBeatCallback createCallback() {
                    return new HeartBeatCallback() {
                        @Override
                        public void finish(ResponseHolder<KSUserHeartBeatEntity> holder) {
                            // Code 0 goes to onSuccess, codes 10156 to 10158 go to onError, and
                            // anything else goes to onFailure. All three handlers are empty, so a
                            // heartbeat result changes nothing in this class.
                            if (holder.getCode() == 0) {
                                onSuccess(holder);
                            } else if (holder.getCode() == 10156 || holder.getCode() == 10157 || holder.getCode() == 10158) {
                                onError(holder);
                            } else {
                                onFailure(holder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    // Reads the stored user when the task loads, so a login must already have
                    // stored one. The only call is from the check task's onSuccess, which runs
                    // after a successful auto-login.
                    KSUserEntity userEntity = userContext.getUser();

                    KSUserHeartBeatEntity entity = new KSUserHeartBeatEntity();
                    entity.setUid(userEntity.getUid());
                    entity.setAccessToken(userEntity.getAccessToken());
                    entity.setAppId(userContext.getAppInfo().getAppId());

                    userContext.heartBeat(accountChecked, entity, createCallback());
                }

                public void onSuccess(ResponseHolder holder) {

                }

                public void onFailure(ResponseHolder holder) {

                }

                public void onError(ResponseHolder holder) {

                }

            };
        }
        return heartBeatTask;
    }

    public TaskLoader getCheckTask() {
        if (checkTask == null) {
            checkTask = new TaskLoader<KSUserCheckEntity>() {

                private UserCheckCallback createCallback() {
                    return new UserCheckCallback() {
                        @Override
                        public void finish(ResponseHolder<KSUserCheckEntity> holder) {
                            // Code 0 and code 10160 both lead to the heartbeat; they differ only
                            // in the accountChecked value they set first. Codes 10156 to 10159,
                            // 10012 and 10013 show a toast, and any other code is ignored.
                            if (holder.getCode() == 0) {
                                accountChecked = false;
                                onSuccess(holder);
                            } else if (holder.getCode() == 10156 || holder.getCode() == 10157 || holder.getCode() == 10158 || holder.getCode() == 10159 || holder.getCode() == 10012 || holder.getCode() == 10013) {
                                onError(holder);
                            } else if (holder.getCode() == 10160) {
                                accountChecked = true;
                                onSuccess(holder);
                            } else {
                                onFailure(holder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    onPreExecute();
                    userContext.checkUser(createCallback());
                }

                public void onSuccess(ResponseHolder<KSUserCheckEntity> holder) {
                    // Chains to the heartbeat, which reads accountChecked. The flag is set before
                    // onSuccess is called, so the heartbeat always sees the new value.
                    getHeartBeatTask().load();
                }

                public void onPreExecute() {
                }

                public void onError(ResponseHolder<KSUserCheckEntity> holder) {
                    String msg;
                    // Codes 10156 to 10159 show the holder's description; 10012 and 10013 show its
                    // message instead.
                    if (holder.getCode() == 10156 || holder.getCode() == 10157 || holder.getCode() == 10158 || holder.getCode() == 10159) {
                        msg = holder.getDescription();
                    } else {
                        msg = holder.getMessage();
                    }
                    // The toast uses the application context because the activity may already be
                    // finished.
                    ToastUtil.getInstance().show(userContext.getAppContext(), msg);
                }

                public void onFailure(ResponseHolder<KSUserCheckEntity> holder) {

                }
            };
        }
        return checkTask;
    }

}
