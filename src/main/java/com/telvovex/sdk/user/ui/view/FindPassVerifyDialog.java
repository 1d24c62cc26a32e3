/*
 * Verify step of the find-password flow, working on the user passed on from the phone step. The
 * code button runs the presenter's send-code task. Submit writes the typed code and new password
 * into that same user before the presenter submits it. The presenter can drive the code button
 * through setCodeButtonState.
 */
package com.telvovex.sdk.user.ui.view;

import android.view.View;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.ui.findpass.FindPassVerifyPresenter;
import com.telvovex.sdk.user.ui.login.FindPassController;

/**
 * Second step of finding a password: the code sent to the phone and the new password.
 */
public class FindPassVerifyDialog extends BaseUserDialog {
    private FindPassController controller;
    private FindPassVerifyPresenter presenter;
    private CodeButton codeButton;

    public static FindPassVerifyDialog newInstance(FindPassController controller, KSUserEntity user) {
        FindPassVerifyDialog dialog = new FindPassVerifyDialog();
        dialog.controller = controller;
        dialog.model.setUser(user);
        return dialog;
    }

    @Override
    protected String getLayoutName() {
        return "nox_dialog_find_pass_verify";
    }

    @Override
    protected void onBind() {
        // Looked up before the presenter is built and started, so setCodeButtonState works from
        // the first call.
        codeButton = (CodeButton) find("btn_code");
        presenter = new FindPassVerifyPresenter(this);
        listen("btn_code", "btn_submit");
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (is(v, "btn_code")) {
            presenter.getSendCodeTask().execute();
        } else {
            // Only btn_code and btn_submit are listened to, so this branch is the submit.
            model.getUser().setVerifyCode(text("et_code"));
            model.getUser().setPassword(text("et_password"));
            presenter.submit();
        }
    }

    public void setCodeButtonState(CodeButton.CodeButtonState state) {
        codeButton.setState(state);
    }

    public FindPassController getController() {
        return controller;
    }
}
