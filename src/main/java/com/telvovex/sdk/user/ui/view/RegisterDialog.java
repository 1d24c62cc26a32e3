/*
 * Register dialog for an account by phone or by user name. AccountForm holds the chosen kind,
 * starting at TEL, and getAccount reads the fields for that kind into a new user on each call.
 * btn_kind switches the kind and relabels the form, btn_code asks the presenter to check the
 * phone, and btn_register asks it to register.
 */
package com.telvovex.sdk.user.ui.view;

import android.view.View;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.ui.account.AccountType;
import com.telvovex.sdk.user.ui.findpass.RegisterPresenter;
import com.telvovex.sdk.user.ui.login.LoginController;

/**
 * The register dialog: a phone number with the code sent to it, or a user name, and a password.
 */
public class RegisterDialog extends BaseUserDialog {
    public CodeButton codeButton;
    private final AccountForm accountForm = new AccountForm();
    private LoginController controller;
    private RegisterPresenter presenter;

    /**
     * The account the form registers, of the kind chosen in the dialog.
     */
    public class AccountForm {
        private AccountType.Kind kind = AccountType.Kind.TEL;

        public AccountType.Kind getKind() {
            return kind;
        }

        public KSUserEntity getAccount() {
            KSUserEntity account = new KSUserEntity();
            // A phone account carries the typed phone and code. A name account carries only the
            // name, so any code typed while on NAME is not sent.
            if (kind == AccountType.Kind.TEL) {
                account.setTelephone(text("et_account"));
                account.setVerifyCode(text("et_code"));
            } else {
                account.setUserName(text("et_account"));
            }
            account.setPassword(text("et_password"));
            return account;
        }
    }

    public static RegisterDialog newInstance(LoginController controller) {
        RegisterDialog dialog = new RegisterDialog();
        dialog.controller = controller;
        return dialog;
    }

    @Override
    protected String getLayoutName() {
        return "nox_dialog_register";
    }

    @Override
    protected void onBind() {
        codeButton = (CodeButton) find("btn_code");
        presenter = new RegisterPresenter(this);
        listen("btn_code", "btn_register", "btn_kind");
    }

    @Override
    public void onClick(View v) {
        if (is(v, "btn_code")) {
            presenter.checkPhone();
        } else if (is(v, "btn_register")) {
            presenter.register();
        } else if (is(v, "btn_kind")) {
            // tel is the kind after the press. From TEL it is false, so the form becomes NAME with
            // the code row gone, the user-name hint, and a button offering register by phone; from
            // NAME it turns back to TEL.
            boolean tel = accountForm.kind != AccountType.Kind.TEL;
            accountForm.kind = tel ? AccountType.Kind.TEL : AccountType.Kind.NAME;
            find("ll_code").setVisibility(tel ? View.VISIBLE : View.GONE);
            ((TextView) find("et_account")).setHint(string(tel ? "nox_hint_tel" : "nox_hint_user_name"));
            ((TextView) v).setText(string(tel ? "nox_register_by_name" : "nox_register_by_tel"));
        }
    }

    public AccountForm getAccountForm() {
        return accountForm;
    }

    public LoginController getController() {
        return controller;
    }
}
