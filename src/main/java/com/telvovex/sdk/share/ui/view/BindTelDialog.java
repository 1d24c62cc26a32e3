/*
 * Builds the bind-phone form on FormDialog's dialog and sends both button clicks through one
 * onClick. Each click first copies the phone and code fields into the shared AccountModel params,
 * then hands off to BindTelPresenter, which reads the model and reports back through setCodeState
 * and setResult.
 */
package com.telvovex.sdk.share.ui.view;

import android.view.View;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.share.ui.presenter.BindTelPresenter;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Binds a phone number to the signed-in account: the code button checks that the phone is free
 * and sends it a code, the submit button binds it with that code. Shown with
 * {@code BindTelDialog.create(activity).show()}.
 */
public class BindTelDialog extends FormDialog {
    private final BindTelPresenter presenter;
    private final CodeButton codeButton;

    public static BindTelDialog create(NoxActivity activity) {
        return new BindTelDialog(activity);
    }

    private BindTelDialog(NoxActivity activity) {
        super(activity, "nox_dialog_bind_tel");
        presenter = new BindTelPresenter(this);
        // btn_code must be a CodeButton in the nox_dialog_bind_tel layout, or this cast throws;
        // the submit button's listener is already attached by FormDialog's constructor.
        codeButton = (CodeButton) find("btn_code");
        codeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are copied on either click, so checkPhone sees the phone as typed at that
        // moment and submit sees both phone and code.
        getModel().getParams().setTelephone(text("et_tel"));
        getModel().getParams().setVerifyCode(text("et_verify_code"));
        // Any click that is not the code button comes from btn_submit, the only other view this
        // listener is attached to.
        if (v == codeButton) {
            presenter.checkPhone();
        } else {
            presenter.submit();
        }
    }

    /**
     * The bound user is what the game gets when the activity finishes.
     */
    public void setResult(ResponseHolder<KSUserEntity> response) {
        activity.setResponse(response);
    }

    public void setCodeState(CodeButton.CodeButtonState state) {
        codeButton.setState(state);
    }
}
