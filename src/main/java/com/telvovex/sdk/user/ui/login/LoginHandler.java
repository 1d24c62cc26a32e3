/*
 * Closes the sign-in screen when a guest login or a register has ended. Both completion methods do
 * this the same way, by finishing the wrapped activity. getInstance makes a new handler on every
 * call, so no handler is kept between sign-ins, and the activity passed in is the one that closes.
 */
package com.telvovex.sdk.user.ui.login;

import android.app.Activity;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.user.ui.view.LoginDialog;
import com.telvovex.sdk.user.ui.view.RegisterDialog;

/**
 * Ends a sign-in whose result the host activity already holds (a guest login, a register by
 * name): the activity closes and hands the user to the game.
 */
public class LoginHandler {
    private final Activity activity;

    private LoginHandler(Activity activity) {
        this.activity = activity;
    }

    public static LoginHandler getInstance(Activity activity) {
        return new LoginHandler(activity);
    }

    public void completeLogin(LoginDialog dialog, KSUserEntity guest, ResponseHolder<KSUserEntity> response) {
        activity.finish();
    }

    public void completeRegister(RegisterDialog dialog, ResponseHolder<KSUserEntity> response) {
        activity.finish();
    }
}
