/*
 * Builds the change-password form on FormDialog. On the submit click, its only listener, it copies
 * the old and new passwords into the shared AccountModel params, and ModifyPassPresenter.submit
 * then reads them.
 */
package com.telvovex.sdk.share.ui.view;

import android.view.View;

import com.telvovex.sdk.share.ui.presenter.ModifyPassPresenter;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Changes the signed-in account's password, given the old one. Shown with
 * {@code ModifyPassDialog.create(activity).show()}.
 */
public class ModifyPassDialog extends FormDialog {
    private final ModifyPassPresenter presenter;

    public static ModifyPassDialog create(NoxActivity activity) {
        return new ModifyPassDialog(activity);
    }

    private ModifyPassDialog(NoxActivity activity) {
        super(activity, "nox_dialog_modify_pass");
        presenter = new ModifyPassPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // The fields are read again on every click, so a corrected entry is picked up by the next
        // submit.
        getModel().getParams().setPassword(text("et_old_pass"));
        getModel().getParams().setNewPassword(text("et_new_pass"));
        presenter.submit();
    }
}
