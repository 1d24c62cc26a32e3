/*
 * Runs the verification step of password recovery for a FindPassVerifyDialog. start requests a
 * verification code and starts the dialog's code button. submit shows a progress prompt and passes
 * the model's user to findPassword. Code 0 shows a success prompt whose dismissal returns to the
 * login screen, while other codes show the holder's message as an error. Both tasks are built
 * lazily once and reused. Submit results that arrive after the dialog is collected are ignored.
 */
package com.telvovex.sdk.user.ui.findpass;

import android.content.res.Resources;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.listener.PromptListener;
import com.telvovex.sdk.common.ui.task.ActionTask;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.FindPassCallback;
import com.telvovex.sdk.user.ui.view.FindPassVerifyDialog;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSUserEntity;

import java.lang.ref.WeakReference;

public class FindPassVerifyPresenter {

    public static final String TAG = "com.telvovex.sdk.user.ui.d.d";

    /**
     * Held weakly; only the submit callback checks it for null before use.
     */
    private WeakReference<FindPassVerifyDialog> dialogRef;

    private UserContext userContext;

    private ActionTask sendCodeTask;

    private TaskLoader submitTask;

    public FindPassVerifyPresenter(FindPassVerifyDialog dialog) {
        this.dialogRef = new WeakReference<>(dialog);
        userContext = (UserContext) ServiceLocator.getService("user_context");
    }

    public void start() {
        getSendCodeTask().execute();
    }

    public void submit() {
        getSubmitTask().load();
    }

    public ActionTask getSendCodeTask() {
        if (sendCodeTask == null) {
            sendCodeTask = new ActionTask() {
                @Override
                public void execute() {
                    FindPassVerifyDialog dialog = dialogRef.get();
                    // The code request has a null callback, so the button is switched to START
                    // right after the call is made, not when a code arrives.
                    userContext.sendVerifyCode(dialog.getModel().getUser(), null);
                    dialog.setCodeButtonState(CodeButton.CodeButtonState.START);
                }
            };
        }
        return sendCodeTask;
    }


    public TaskLoader getSubmitTask() {
        if (submitTask == null) {
            submitTask = new TaskLoader() {

                private FindPassCallback createCallback() {
                    return new FindPassCallback() {
                        @Override
                        public void finish(ResponseHolder<KSUserEntity> holder) {

                            Logger.debug(TAG, "submitFindPswd status:" + holder.getCode());

                            // A collected dialog means the result has nowhere to go, and both
                            // handlers would read the dialog again.
                            if (dialogRef.get() == null) {
                                return;
                            }
                            // Only code 0 counts as success; every other code shows the holder's
                            // message through onFailure.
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

                    FindPassVerifyDialog dialog = dialogRef.get();
                    // The model user is sent as it stands when submit is called.
                    userContext.findPassword(dialog.getModel().getUser(), createCallback());
                }

                public void onSuccess(ResponseHolder holder) {
                    FindPassVerifyDialog dialog = dialogRef.get();

                    // Resources and strings come from the controller's context rather than an
                    // activity.
                    Resources resources = dialog.getController().getContext().getResources();
                    dialog.getPrompt().showSuccess(resources.getString(ResourceUtil.getStringId(dialog.getController().getContext(), "nox_msg_find_pass_success")), new PromptListener() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {
                            // The dialog is re-read at dismissal time, and its controller returns
                            // to the login screen.
                            dialogRef.get().getController().showLogin();
                        }
                    });
                }

                public void onPreExecute() {
                    FindPassVerifyDialog dialog = dialogRef.get();
                    Resources resources = dialog.getController().getContext().getResources();
                    // The progress prompt stays until onSuccess or onFailure replaces it.
                    dialog.getPrompt().showProgress(resources.getString(ResourceUtil.getStringId(dialog.getController().getContext(), "nox_msg_submiting")));
                }

                public void onFailure(ResponseHolder holder) {
                    FindPassVerifyDialog dialog = dialogRef.get();
                    dialog.getPrompt().setErrorMessage(holder.getMessage());
                    dialog.getPrompt().showError();
                }
            };
        }
        return submitTask;
    }

}
