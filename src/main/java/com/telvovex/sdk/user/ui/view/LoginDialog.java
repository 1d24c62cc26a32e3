/*
 * The main sign-in dialog. onBind builds the presenter and calls its load, while FormView and the
 * model hold what the form shows. The refresh methods copy that into the views: the fields from
 * the model's user or the last user, and the list from the saved users. onClick sends login and
 * guest to the presenter, opens a RegisterDialog on the same controller, or opens a new
 * FindPassController on the same activity. setHidden lets the dialog step out of sight while it
 * keeps its place.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.user.ui.findpass.LoginPresenter;
import com.telvovex.sdk.user.ui.login.FindPassController;
import com.telvovex.sdk.user.ui.login.LoginController;

import java.util.List;

/**
 * The login dialog: account and password, the users saved on this device, login from the form or
 * as a new guest, and the way to register or to reset a password. Those dialogs go on top of it,
 * and the login controller pops back to it.
 */
public class LoginDialog extends BaseUserDialog {
    private final FormView formView = new FormView();
    private LoginController controller;
    private LoginPresenter presenter;

    {
        // A user handed to the dialog while it is up fills the form at once.
        model = new UserModel() {
            @Override
            public void setUser(KSUserEntity user) {
                super.setUser(user);
                if (getView() != null) {
                    refreshLastUser();
                }
            }
        };
    }

    /**
     * The users the form offers (the last one, the saved ones, a new guest) and the one it signs in.
     */
    public class FormView {
        private KSUserEntity lastUser;
        private List<KSUserEntity> userList;
        private KSUserEntity guestUser;

        public void setLastUser(KSUserEntity lastUser) {
            this.lastUser = lastUser;
        }

        public void setUserList(List<KSUserEntity> userList) {
            this.userList = userList;
        }

        /**
         * Builds a new user from the two form fields on each call. The account field always goes
         * into the user name, even when it holds a phone that fill put there.
         */
        public KSUserEntity getLoginUser() {
            KSUserEntity user = new KSUserEntity();
            user.setUserName(text("et_account"));
            user.setPassword(text("et_password"));
            return user;
        }

        public KSUserEntity getGuestUser() {
            return guestUser;
        }

        public void setGuestUser(KSUserEntity guestUser) {
            this.guestUser = guestUser;
        }
    }

    public static LoginDialog newInstance(LoginController controller) {
        LoginDialog dialog = new LoginDialog();
        dialog.controller = controller;
        return dialog;
    }

    @Override
    protected String getLayoutName() {
        return "nox_dialog_login";
    }

    @Override
    protected void onBind() {
        presenter = new LoginPresenter(this);
        listen("btn_login", "btn_guest", "btn_register", "btn_find_pass");
        presenter.load();
    }

    @Override
    public void onClick(View v) {
        if (is(v, "btn_login")) {
            presenter.submitLogin();
        } else if (is(v, "btn_guest")) {
            presenter.createGuest();
        } else if (is(v, "btn_register")) {
            FragmentUtil.show(controller.getActivity(), RegisterDialog.newInstance(controller));
        } else if (is(v, "btn_find_pass")) {
            FindPassController.newInstance(controller.getActivity()).showInputTel();
        }
    }

    /**
     * Fills the form with the user handed to this dialog, else with the last user.
     */
    public void refreshLastUser() {
        // The model's user wins. With both set, the form shows the model's user and ignores the
        // last user; with neither set, fill leaves the fields as they are.
        fill(model.getUser() != null ? model.getUser() : formView.lastUser);
    }

    /**
     * Lists the saved users; pressing one fills the form with it.
     */
    public void refreshUserList() {
        LinearLayout list = (LinearLayout) find("ll_users");
        // Cleared first so that repeated refreshes don't stack entries; a null list leaves it
        // empty.
        list.removeAllViews();
        if (formView.userList == null) {
            return;
        }
        // user is final so that each item's listener fills the form with its own user.
        for (final KSUserEntity user : formView.userList) {
            TextView item = new TextView(getActivity());
            item.setText(accountOf(user));
            // Padding is in pixels, 12 above and 12 below each entry.
            item.setPadding(0, 12, 0, 12);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fill(user);
                }
            });
            list.addView(item);
        }
    }

    private void fill(KSUserEntity user) {
        if (user != null) {
            ((TextView) find("et_account")).setText(accountOf(user));
            ((TextView) find("et_password")).setText(user.getPassword());
        }
    }

    /**
     * The user name, or the phone of an account given by its phone.
     */
    private static String accountOf(KSUserEntity user) {
        // For example, a user with no name and phone 13800000001 shows as 13800000001, and a user
        // with both shows the name.
        return user.getUserName() != null ? user.getUserName() : user.getTelephone();
    }

    /**
     * Hides the dialog's window, or shows it again; the dialog keeps its place.
     */
    public void setHidden(boolean hidden) {
        // Before the dialog exists, or after it is gone, this does nothing.
        if (getDialog() != null) {
            if (hidden) {
                getDialog().hide();
            } else {
                getDialog().show();
            }
        }
    }

    /**
     * Back on the login dialog leaves sign-in: the activity closes and the game gets its result.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        controller.close();
    }

    public FormView getFormView() {
        return formView;
    }

    public LoginController getController() {
        return controller;
    }

    public Context getHostContext() {
        return getActivity();
    }
}
