/*
 * Shows and hides a LoginDialog fragment in a NoxActivity without stacking duplicates. Each method
 * looks for a fragment tagged with the dialog's class name. If one is found, the back stack is
 * popped at the LoginDialog entry; otherwise the controller's own dialog is shown. newInstance
 * creates the dialog, so the other methods expect to be reached through it.
 */
package com.telvovex.sdk.user.ui.login;

import android.app.Fragment;
import android.app.FragmentManager;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.ui.view.LoginDialog;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSUserEntity;

public class LoginController {
    private static final String TAG = "com.telvovex.sdk.user.ui.b.g";

    private NoxActivity activity;
    private LoginDialog dialog;


    public static LoginController newInstance(NoxActivity act) {

        Logger.info(TAG, "loginController new Instance ");

        LoginController controller = new LoginController();
        controller.setActivity(act);
        LoginDialog dialog = LoginDialog.newInstance(controller);
        controller.setDialog(dialog);
        return controller;
    }

    public void showLogin(){
        NoxActivity act = this.getActivity();

        // The lookup tag is the runtime class name of the controller's dialog, while the pop uses
        // LoginDialog.class; the two match when the dialog is exactly a LoginDialog.
        Fragment oldDialog = act.getFragmentManager().findFragmentByTag(dialog.getClass().getName());

        if (oldDialog != null && oldDialog instanceof LoginDialog){

            Logger.debug(TAG, "onShowLogin popStack!");

            try {
                // POP_BACK_STACK_INCLUSIVE pops the entry named after LoginDialog along with
                // everything above it. popBackStackImmediate throws
                // IllegalStateException after the activity state is saved; the pop is then skipped
                // and only logged.
                act.getFragmentManager().popBackStackImmediate(LoginDialog.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                Logger.debug(TAG,e.getMessage());
            }
        }else{

            Logger.debug(TAG, "onShowLogin new!");

            // A new dialog is shown only when none is attached, so repeated calls do not add
            // duplicates.
            FragmentUtil.show(act, dialog);
        }
    }

    public void setDialog(LoginDialog dialog) {
        this.dialog = dialog;
    }

    public void showLoginWithUser(KSUserEntity userEntity){
        NoxActivity act = this.getActivity();

        Fragment oldDialog = act.getFragmentManager().findFragmentByTag(dialog.getClass().getName());
        if (oldDialog != null && oldDialog instanceof LoginDialog){

            Logger.debug(TAG, "onShowLogin popStack!");

            // The user goes to the instance already in the fragment manager, which need not be
            // this controller's dialog.
            LoginDialog loginDialog = (LoginDialog) oldDialog;
            loginDialog.getModel().setUser(userEntity);
            try {
                act.getFragmentManager().popBackStackImmediate(LoginDialog.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                Logger.debug(TAG, e.getMessage());
            }
        }else{

            Logger.debug(TAG, "onShowLogin new!");
            // The user is set before showing, so the new dialog starts prefilled.
            dialog.getModel().setUser(userEntity);
            FragmentUtil.show(act, dialog);
        }
    }

    public void hideLogin(){
        NoxActivity act = this.getActivity();
        Fragment oldDialog = act.getFragmentManager().findFragmentByTag(dialog.getClass().getName());
        // When no LoginDialog is attached there is nothing to hide, and the call does nothing.
        if (oldDialog != null && oldDialog instanceof LoginDialog){

            Logger.debug(TAG, "onShowLogin popStack!");

            LoginDialog loginDialog = (LoginDialog) oldDialog;
            // The found dialog is flagged hidden before the pop. Unlike the show methods, a failed
            // pop here prints the stack trace instead of logging it.
            loginDialog.setHidden(true);
            try {
                act.getFragmentManager().popBackStackImmediate(LoginDialog.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    public void setActivity(NoxActivity act) {
        this.activity = act;
    }

    public void close(){
        // Finishes the host activity rather than only removing the dialog.
        activity.finish();
    }

    public NoxActivity getActivity() {
        return activity;
    }

}
