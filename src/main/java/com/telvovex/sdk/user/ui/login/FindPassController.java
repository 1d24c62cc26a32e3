/*
 * Moves the find-password flow between dialogs inside one NoxActivity. showInputTel opens the
 * phone step, and showVerify swaps that step for the verify step with the user passed in.
 * showLogin hands back to a fresh LoginController on the same activity. The activity is set once
 * by newInstance, and every step shares it.
 */
package com.telvovex.sdk.user.ui.login;

import android.content.Context;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.ui.view.FindPassInputTelDialog;
import com.telvovex.sdk.user.ui.view.FindPassVerifyDialog;

/**
 * Leads through finding a password in the host activity: the phone step, the verify step, then
 * back to the login dialog.
 */
public class FindPassController {
    private NoxActivity activity;

    /**
     * This is where the activity gets set, and every show method needs it.
     */
    public static FindPassController newInstance(NoxActivity act) {
        FindPassController controller = new FindPassController();
        controller.activity = act;
        return controller;
    }

    public void showInputTel() {
        FragmentUtil.show(activity, FindPassInputTelDialog.newInstance(this));
    }

    /**
     * The verify step takes the phone step's place, for the same user.
     */
    public void showVerify(FindPassInputTelDialog inputDialog, KSUserEntity user) {
        FragmentUtil.replace(activity, inputDialog, FindPassVerifyDialog.newInstance(this, user));
    }

    public void showLogin() {
        LoginController.newInstance(activity).showLogin();
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }
}
