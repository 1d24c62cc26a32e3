/*
 * Displays progress while the saved user is signed in again, and starts that sign-in through its
 * presenter. The model's user must be set before the view is made, because onBind reads its name.
 * isCancelled and getController are what the prompt exposes for handling the answer.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.telvovex.sdk.user.ui.findpass.AutoLoginPresenter;
import com.telvovex.sdk.user.ui.login.AutoLoginController;

/**
 * Shows that the saved user is being signed in again. Once it is cancelled, the answer is
 * dropped.
 */
public class AutoLoginPrompt extends BaseUserDialog {
    private AutoLoginController controller;
    private AutoLoginPresenter presenter;
    private boolean cancelled;

    public static AutoLoginPrompt newInstance(AutoLoginController controller) {
        AutoLoginPrompt prompt = new AutoLoginPrompt();
        prompt.controller = controller;
        return prompt;
    }

    @Override
    protected String getLayoutName() {
        return "nox_prompt_autologin";
    }

    @Override
    protected void onBind() {
        statusView.showProgress(string("nox_msg_autologin", model.getUser().getUserName()));
        presenter = new AutoLoginPresenter(this);
        // Started once the prompt is in place, since the answer replaces or removes the prompt.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                presenter.startAutoLogin();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Set after the base cancel and never cleared, so once cancelled the prompt stays
        // cancelled for any answer that arrives later.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public AutoLoginController getController() {
        return controller;
    }
}
