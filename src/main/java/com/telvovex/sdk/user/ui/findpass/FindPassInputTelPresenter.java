/*
 * Runs the first step of password recovery for a FindPassInputTelDialog: loading SDK config into
 * the dialog, then checking the entered phone. start loads the config task, which on code 0 stores
 * the config in the dialog model and refreshes the view. checkPhone shows a progress prompt and
 * asks userContext about the model's user. On code 1490 it requests a verification code, shows
 * success, and after dismissal opens the verify step for the same user. Other codes show an error
 * prompt. Tasks are built lazily once and reused.
 */
package com.telvovex.sdk.user.ui.findpass;

import android.content.res.Resources;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.listener.PromptListener;
import com.telvovex.sdk.common.ui.task.ActionTask;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.callback.ConfigCallback;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.ui.login.FindPassController;
import com.telvovex.sdk.user.ui.view.FindPassInputTelDialog;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSUserEntity;

import java.lang.ref.WeakReference;

public class FindPassInputTelPresenter {

    public static final String TAG = "com.telvovex.sdk.user.ui.d.c";

    /**
     * Held weakly; callbacks check for null before touching the dialog, while the task bodies
     * assume it is still present.
     */
    private WeakReference<FindPassInputTelDialog> dialogRef;

    private UserContext userContext;

    private ConfigContext configContext;

    private ActionTask sendCodeTask;

    private TaskLoader configTask;

    private TaskLoader checkPhoneTask;

    public FindPassInputTelPresenter(FindPassInputTelDialog dialog) {
        this.dialogRef = new WeakReference<>(dialog);
        userContext = (UserContext) ServiceLocator.getService("user_context");
        // Both services are looked up by key; each cast requires the matching type to be
        // registered under that key.
        configContext = (ConfigContext) ServiceLocator.getService("config_context");
    }

    public void start() {
        Logger.debug(TAG, "runLoad");
        getConfigTask().load();
    }

    /**
     * 输入电话事件
     */
    public void checkPhone() {
        getCheckPhoneTask().load();
    }

    /**
     * 获取SDK配置
     */
    public TaskLoader getConfigTask() {
        if (configTask == null) {
            configTask = new TaskLoader<NoxConfigEntity>() {

                private ConfigCallback createCallback() {
                    return new ConfigCallback() {
                        @Override
                        public void finish(ResponseHolder<NoxConfigEntity> holder) {
                            Logger.debug(TAG, "findSDKConfig status:" + holder.getCode());

                            // Dropped if the dialog is gone. Only code 0 is acted on, so on any
                            // failure the dialog keeps its current view and config.
                            if (dialogRef.get() == null) return;
                            if (holder.getCode() == 0) {
                                onSuccess(holder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    onPreExecute();
                    configContext.findSdkConfig(createCallback());
                }

                public void onPreExecute() {

                }

                public void onSuccess(ResponseHolder<NoxConfigEntity> holder) {
                    dialogRef.get().getModel().setConfig(holder.getData());
                    dialogRef.get().refreshView();
                }

            };
        }
        return configTask;
    }


    /**
     * 获取发送验证码任务
     */
    public ActionTask getSendCodeTask() {
        if (sendCodeTask == null) {
            sendCodeTask = new ActionTask() {
                @Override
                public void execute() {
                    // Fires the request with a null callback, so nothing here waits for or reports
                    // its outcome.
                    userContext.sendVerifyCode(dialogRef.get().getModel().getUser(), null);
                }
            };
        }
        return sendCodeTask;
    }

    /**
     * 获取检查手机号码的任务
     */
    public TaskLoader getCheckPhoneTask() {
        if (checkPhoneTask == null) {
            checkPhoneTask = new TaskLoader() {

                private PhoneCheckCallback createCallback() {
                    return new PhoneCheckCallback() {
                        @Override
                        public void finish(ResponseHolder<KSUserEntity> holder) {

                            Logger.debug(TAG, "checkPhoneExist:" + holder.getCode());

                            if (dialogRef.get() == null) return;

                            // Resources come from the controller's activity. The 1491 branch needs
                            // them for the localized message, so they are read before the code is
                            // checked.
                            Resources resources = dialogRef.get().getController().getActivity().getResources();

                            // Success here is code 1490, not 0. Everything else goes to onFailure.
                            if (holder.getCode() == 1490) {
                                onSuccess(holder);
                            } else {
                                if (holder.getCode() == 1491) {
                                    // For 1491, the server message is overwritten with the
                                    // localized "number does not exist" text before onFailure
                                    // displays it.
                                    holder.setMessage(resources.getString(ResourceUtil.getStringId(dialogRef.get().getController().getActivity(), "nox_error_tel_no_exist")));
                                }
                                onFailure(holder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    onPreExecute();
                    // Sends the model's user as it stands when checkPhone is called.
                    userContext.checkPhone(dialogRef.get().getModel().getUser(), createCallback());
                }

                public void onSuccess(ResponseHolder holder) {
                    FindPassInputTelDialog dialog = dialogRef.get();

                    // The code is requested before the success prompt appears, so the request is
                    // already sent when the user reaches the verify step.
                    getSendCodeTask().execute();

                    dialog.getPrompt().showSuccess(new PromptListener() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {
                            // The dialog is re-read from the weak reference at dismissal time. The
                            // verify step receives the same model user, carrying the phone that
                            // was just checked.
                            FindPassInputTelDialog dialog = dialogRef.get();
                            FindPassController.newInstance(dialog.getController().getActivity()).showVerify(dialog, dialog.getModel().getUser());
                        }
                    });
                }

                // The progress prompt is shown before the request and is later replaced by
                // showSuccess or showError.
                public void onPreExecute() {
                    FindPassInputTelDialog dialog = dialogRef.get();
                    Resources resources = dialog.getController().getActivity().getResources();
                    dialog.getPrompt().showProgress(resources.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_tel_checking")));
                }

                public void onFailure(ResponseHolder holder) {
                    // The message is set before showError, so the error prompt displays either the
                    // holder's text or the localized 1491 text.
                    dialogRef.get().getPrompt().setErrorMessage(holder.getMessage());
                    dialogRef.get().getPrompt().showError();
                }
            };
        }
        return checkPhoneTask;
    }

}
