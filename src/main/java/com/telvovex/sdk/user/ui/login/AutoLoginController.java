/*
 * Links an AutoLoginPrompt with the NoxActivity that hosts it. It shows the prompt, switches to
 * the full login dialog, or finishes the activity. newInstance wires both directions, so the
 * prompt can reach this controller and the controller can reach the prompt.
 */
package com.telvovex.sdk.user.ui.login;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.ui.view.AutoLoginPrompt;
import com.nox.client.entity.KSUserEntity;

public class AutoLoginController {

    private static final String TAG = "com.telvovex.sdk.user.ui.b.b";

    private AutoLoginPrompt prompt;

    private NoxActivity activity;

    public void startLogin(){
        // The prompt is removed first, and its model user is handed to the login dialog so the
        // form starts prefilled.
        FragmentUtil.remove(this.getActivity(), prompt);
        LoginController controller = LoginController.newInstance(this.getActivity());
        controller.showLoginWithUser(prompt.getModel().getUser());
    }

    public static AutoLoginController newInstance(NoxActivity act) {
        AutoLoginController controller = new AutoLoginController();
        controller.setActivity(act);
        AutoLoginPrompt prompt = AutoLoginPrompt.newInstance(controller);
        controller.setPrompt(prompt);
        return controller;
    }

    public void setPrompt(AutoLoginPrompt prompt) {
        this.prompt = prompt;
    }

    public void onLoginSuccess(KSUserEntity userEntity){
        // The user goes into the prompt's model before the prompt is shown, because the auto-login
        // presenter later reads it from there.
        prompt.getModel().setUser(userEntity);
        FragmentUtil.show(this.getActivity(), this.prompt);
    }

    public void close(){
        // Finishes the whole host activity, not just the prompt.
        activity.finish();
    }

    public void setActivity(NoxActivity act) {
        this.activity = act;
    }

    public NoxActivity getActivity() {
        return activity;
    }
}
