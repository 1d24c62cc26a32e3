/*
 * Robolectric tests for the bind-phone and change-password dialogs. Each test opens the dialog
 * from the start step of a NoxSdk flow on a launched NoxActivity, then types into its fields by id
 * name and clicks its buttons. It checks the tv_message text, whether the dialog is still up after
 * idle time, the server's SMS codes, and the user in the user_context service.
 */
package com.telvovex.sdk;

import android.view.View;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.share.ui.view.BindTelDialog;
import com.telvovex.sdk.share.ui.view.FormDialog;
import com.telvovex.sdk.share.ui.view.ModifyPassDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserAnswer;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.core.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Bind phone and change password, as the settings page opens them on a NoxActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    private static final String PHONE = "13800000001";
    private final SdkTestSupport.Answer<KSUserEntity> answer = new SdkTestSupport.Answer<KSUserEntity>();
    private FormDialog dialog;
    private NoxActivity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        SdkTestSupport.signIn("ann", "old-pw");
    }

    /**
     * dialog is assigned inside the flow's start callback, and view and message depend on it, so
     * they are used only after open.
     */
    private void open(final boolean bindTel) {
        android.app.Activity game = SdkTestSupport.game();
        NoxSdk.open(game, new NoxSdk.Flow(answer) {
            @Override
            public void start(NoxActivity activity) {
                dialog = bindTel ? BindTelDialog.create(activity) : ModifyPassDialog.create(activity);
                dialog.show();
            }
        });
        activity = SdkTestSupport.launched(game);
    }

    private View view(String idName) {
        return SdkTestSupport.view(dialog.getHost().getWindow().getDecorView(), idName);
    }

    private void fill(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    private String message() {
        TextView message = (TextView) view("tv_message");
        // null means no message line is visible, which is what assertNull checks.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void bindPhoneSendsACodeThenBindsWithItAndHandsTheUserToTheGame() {
        open(true);
        fill("et_tel", PHONE);
        view("btn_code").performClick();

        // The code the server sent is read back from it by phone and typed in below.
        String code = NoxServer.getInstance().getSmsCode(PHONE);
        assertTrue(code != null);
        // After a successful send, the code button is disabled and no message is shown.
        assertFalse(view("btn_code").isEnabled());
        assertNull(message());

        fill("et_verify_code", code);
        view("btn_submit").performClick();
        assertEquals("The phone number is bound", message());
        assertTrue(dialog.getHost().isShowing());

        // The success message keeps the dialog up; after 1500 ms of idle time it is expected to be
        // gone.
        SdkTestSupport.idleFor(1500);
        assertFalse(dialog.getHost().isShowing());
        // Finishing the activity delivers the answer: code 0 with the bound phone, which the
        // signed-in user now carries too.
        activity.finish();
        assertEquals(0, answer.response.getCode());
        assertEquals(PHONE, answer.response.getData().getTelephone());
        assertEquals(PHONE, ((UserContext) ServiceLocator.getService("user_context")).getUser().getTelephone());
    }

    @Test
    public void aPhoneBoundElsewhereOrAWrongCodeShowsWhyAndBindsNothing() {
        // Another account already holds PHONE, so the code request is refused with a message and
        // no code is stored for it.
        NoxServer.getInstance().addAccount("bob", "pw", PHONE);
        open(true);
        fill("et_tel", PHONE);
        view("btn_code").performClick();
        assertEquals("This phone number is already bound", message());
        assertNull(NoxServer.getInstance().getSmsCode(PHONE));

        fill("et_tel", "13800000002");
        view("btn_code").performClick();
        // A second number gets a code, but 000000 is sent in its place and is refused.
        fill("et_verify_code", "000000");
        view("btn_submit").performClick();
        assertEquals("The verification code is wrong", message());
        SdkTestSupport.idleFor(1500);
        assertTrue(dialog.getHost().isShowing());
        // After both failures, the signed-in user still has no phone.
        assertNull(((UserContext) ServiceLocator.getService("user_context")).getUser().getTelephone());
    }

    @Test
    public void changePasswordSetsTheNewOneForTheNextLogin() {
        open(false);
        fill("et_old_pass", "old-pw");
        fill("et_new_pass", "new-pw");
        view("btn_submit").performClick();
        assertEquals("The password is changed", message());

        SdkTestSupport.idleFor(1500);
        assertFalse(dialog.getHost().isShowing());
        // Logging in again with the new password answers 0.
        UserAnswer login = new UserAnswer();
        ((UserContext) ServiceLocator.getService("user_context")).login(SdkTestSupport.credentials("ann", "new-pw"), login);
        assertEquals(0, login.code());
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessageAndKeepsTheDialog() {
        open(false);
        fill("et_old_pass", "wrong");
        fill("et_new_pass", "new-pw");
        view("btn_submit").performClick();

        assertEquals("The old password is wrong", message());
        SdkTestSupport.idleFor(1500);
        assertTrue(dialog.getHost().isShowing());
        // With the old password kept, a login with new-pw answers a nonzero code.
        UserAnswer login = new UserAnswer();
        ((UserContext) ServiceLocator.getService("user_context")).login(SdkTestSupport.credentials("ann", "new-pw"), login);
        assertTrue(login.code() != 0);
    }
}
