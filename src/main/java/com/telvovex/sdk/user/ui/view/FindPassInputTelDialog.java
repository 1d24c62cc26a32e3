/*
 * Phone step of the find-password flow. It starts with an empty user in its model. Pressing next
 * copies the typed phone into that user and asks the presenter to check it, and refreshView shows
 * the service phone from the model's config when there is one.
 */
package com.telvovex.sdk.user.ui.view;

import android.view.View;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.user.ui.findpass.FindPassInputTelPresenter;
import com.telvovex.sdk.user.ui.login.FindPassController;

/**
 * First step of finding a password: the phone number of the account, and the service phone to
 * call without it.
 */
public class FindPassInputTelDialog extends BaseUserDialog {
    private FindPassController controller;
    private FindPassInputTelPresenter presenter;

    public static FindPassInputTelDialog newInstance(FindPassController controller) {
        FindPassInputTelDialog dialog = new FindPassInputTelDialog();
        dialog.controller = controller;
        // An empty user is given here so that onClick always has a user to write the phone into.
        dialog.model.setUser(new KSUserEntity());
        return dialog;
    }

    @Override
    protected String getLayoutName() {
        return "nox_dialog_find_pass_tel";
    }

    @Override
    protected void onBind() {
        presenter = new FindPassInputTelPresenter(this);
        listen("btn_next");
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        // Only btn_next is listened to, so every click here is the next press.
        model.getUser().setTelephone(text("et_phone"));
        presenter.checkPhone();
    }

    public void refreshView() {
        NoxConfigEntity config = model.getConfig();
        TextView service = (TextView) find("tv_service_phone");
        // Without a config or a service phone, the line is left as the layout has it.
        if (config != null && config.getServicePhone() != null) {
            service.setText(string("nox_find_pass_service", config.getServicePhone()));
            service.setVisibility(View.VISIBLE);
        }
    }

    public FindPassController getController() {
        return controller;
    }
}
