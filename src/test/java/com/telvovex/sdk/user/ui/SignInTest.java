/*
 * Runs the sign-in screens that NoxSdk.login opens inside NoxActivity, against the in-process fake
 * server. Helpers find a dialog fragment by its class-name tag and treat it as shown only while it
 * is added. They read, type into or click its views by id name, and each click idles so dialogs
 * change before the next check. Each test then checks dialog texts, which dialog is shown, whether
 * the activity finishes, and the one answer the game receives.
 */
package com.telvovex.sdk.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.NoxSdk;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.share.ui.widget.prompt.WeakSuccessPrompt;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.ui.login.LoginController;
import com.telvovex.sdk.user.ui.view.AutoLoginPrompt;
import com.telvovex.sdk.user.ui.view.FindPassInputTelDialog;
import com.telvovex.sdk.user.ui.view.FindPassVerifyDialog;
import com.telvovex.sdk.user.ui.view.LoginDialog;
import com.telvovex.sdk.user.ui.view.RegisterDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.telvovex.sdk.SdkTestSupport.idle;
import static com.telvovex.sdk.SdkTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each sign-in job from the game's login call, through the dialogs, to the game's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Stays null until the SDK answers the game, which several tests check before a confirm or a
     * delay.
     */
    private final SdkTestSupport.Answer<KSUserEntity> answer = new SdkTestSupport.Answer<KSUserEntity>();
    private NoxServer server;
    private NoxActivity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        server = NoxServer.getInstance();
    }

    /**
     * Starts sign-in from a fake game activity and keeps the NoxActivity it launched.
     */
    private void login() {
        Activity game = SdkTestSupport.game();
        NoxSdk.login(game, answer);
        activity = SdkTestSupport.launched(game);
    }

    private Fragment shown(Class<? extends Fragment> type) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(type.getName());
        // A fragment still found by tag but no longer added, such as a closed dialog, counts as
        // not shown.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private View view(Class<? extends Fragment> type, String id) {
        // Throws NullPointerException when that dialog is not shown.
        return SdkTestSupport.view(shown(type).getView(), id);
    }

    private String text(Class<? extends Fragment> type, String id) {
        return ((TextView) view(type, id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(Class<? extends Fragment> type, String id, String text) {
        ((TextView) view(type, id)).setText(text);
    }

    private void click(Class<? extends Fragment> type, String id) {
        view(type, id).performClick();
        idle();
    }

    private String status(Class<? extends Fragment> type) {
        return text(type, "tv_status");
    }

    /**
     * The same UserContext the screens use, fetched from ServiceLocator.
     */
    private static UserContext users() {
        return (UserContext) ServiceLocator.getService("user_context");
    }

    @Test
    public void loginFillsTheLastUserAndHandsTheUserToTheGameThenKeepsTheSession() {
        // Signing in and then logging out keeps alice as the last user without a session, so the
        // login dialog opens filled with her instead of signing in by itself.
        SdkTestSupport.signIn("alice", "secret");
        users().handleLogout(null);
        login();

        assertEquals("alice", text(LoginDialog.class, "et_account"));
        LinearLayout saved = (LinearLayout) view(LoginDialog.class, "ll_users");
        assertEquals("alice", ((TextView) saved.getChildAt(0)).getText().toString());
        // Login shows the phone prompt in the status and waits; the game is answered only on
        // confirm.
        click(LoginDialog.class, "btn_login");
        assertEquals("Signed in. Bind a phone number to keep your account safe", status(LoginDialog.class));
        assertNull(answer.response);

        click(LoginDialog.class, "btn_confirm");
        assertEquals(0, answer.response.getCode());
        assertEquals("alice", answer.response.getData().getUserName());
        assertTrue(activity.isFinishing());
        // 1000 ms after the screen closes, the server answers 10160 for the token handed to the
        // game.
        idleFor(1000);
        assertEquals(10160, server.checkUser(answer.response.getData().getAccessToken()).getCode());
    }

    @Test
    public void loginShowsTheServersMessageAndAGuestAccountItsAccount() {
        login();
        type(LoginDialog.class, "et_account", "alice");
        click(LoginDialog.class, "btn_login");
        // With no password typed, the form is refused with its own message.
        assertEquals("Please enter the account and the password", status(LoginDialog.class));
        // Once alice exists, a wrong password shows the server's message in the status.
        server.addAccount("alice", "secret", null);
        type(LoginDialog.class, "et_password", "wrong");
        click(LoginDialog.class, "btn_login");
        assertEquals("Wrong password", status(LoginDialog.class));

        // A guest made straight on the server signs in through the form; after 1500 ms an account
        // dialog shows its name, and closing the screen hands the game 100501.
        KSUserEntity guest = server.createGuest().getData().get(0);
        type(LoginDialog.class, "et_account", guest.getUserName());
        type(LoginDialog.class, "et_password", guest.getPassword());
        click(LoginDialog.class, "btn_login");
        idleFor(1500);

        Dialog account = ShadowDialog.getLatestDialog();
        assertEquals("Account: " + guest.getUserName(),
                ((TextView) SdkTestSupport.view(account.getWindow().getDecorView(), "tv_account")).getText().toString());
        activity.finish();
        assertEquals(100501, answer.response.getCode());
    }

    @Test
    public void backOnARegisterDialogReturnsToTheLoginDialogAndBackThereClosesSignIn() {
        login();
        // Back on the register dialog removes only that dialog and leaves the screen open; back on
        // the login dialog finishes the screen and answers RESULT_CLOSED.
        click(LoginDialog.class, "btn_register");
        ((RegisterDialog) shown(RegisterDialog.class)).getDialog().onBackPressed();
        idle();
        assertNull(shown(RegisterDialog.class));
        assertFalse(activity.isFinishing());

        ((LoginDialog) shown(LoginDialog.class)).getDialog().onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(NoxActivity.RESULT_CLOSED, answer.response.getCode());
    }

    @Test
    public void hidingTheLoginWhereNoLoginDialogIsShownShowsNone() {
        // The exit dialog opens NoxActivity without a login dialog, so hideLogin has nothing to
        // hide and must not show one.
        Activity game = SdkTestSupport.game();
        NoxSdk.showExitDialog(game, answer);
        activity = SdkTestSupport.launched(game);

        LoginController.newInstance(activity).hideLogin();
        idle();
        assertNull(shown(LoginDialog.class));
    }

    @Test
    public void guestLoginHandsTheNewGuestToTheGame() {
        login();
        // The guest is created, but the game is answered only after 1500 ms of idle time, as the
        // screen finishes.
        click(LoginDialog.class, "btn_guest");
        assertNull(answer.response);
        idleFor(1500);

        assertEquals(100501, answer.response.getCode());
        assertEquals(NoxServer.USER_TYPE_GUEST, (int) answer.response.getData().getUserType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoLoginSignsTheSavedUserInAfterTheSuccessDelay() {
        // A signed-in user makes login sign in by itself: the welcome prompt shows at once,
        // nothing is answered at 1000 ms, and by 1500 ms the game has alice.
        SdkTestSupport.signIn("alice", "secret");
        login();
        assertEquals("alice, welcome back", ((WeakSuccessPrompt) shown(WeakSuccessPrompt.class)).getText());
        idleFor(1000);
        assertNull(answer.response);

        idleFor(500);
        assertEquals(0, answer.response.getCode());
        assertEquals("alice", answer.response.getData().getUserName());
        assertTrue(activity.isFinishing());
        idleFor(1000);
        assertEquals(10160, server.checkUser(answer.response.getData().getAccessToken()).getCode());
    }

    @Test
    public void aFailedAutoLoginOpensTheLoginDialogWithThatUser() {
        SdkTestSupport.signIn("alice", "secret");
        // With the server offline the auto login fails, so no prompt stays and the login dialog
        // opens filled with alice.
        server.setOnline(false);
        login();

        assertNull(shown(AutoLoginPrompt.class));
        assertEquals("alice", text(LoginDialog.class, "et_account"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerByPhoneWithTheSentCodeShowsTheAccountAndHandsItToTheGame() {
        server.addAccount("carol", "pw", "13800000003");
        login();
        click(LoginDialog.class, "btn_register");
        type(RegisterDialog.class, "et_account", "13800000003");
        // Asking for a code for a registered number is refused at once; for a new number the code
        // button is disabled after the send.
        click(RegisterDialog.class, "btn_code");
        assertEquals("This phone number exists already", status(RegisterDialog.class));

        type(RegisterDialog.class, "et_account", "13900000001");
        click(RegisterDialog.class, "btn_code");
        assertFalse(view(RegisterDialog.class, "btn_code").isEnabled());
        type(RegisterDialog.class, "et_code", server.getSmsCode("13900000001"));
        // A form mistake keeps the code for the next try.
        click(RegisterDialog.class, "btn_register");
        assertEquals("Please enter the password", status(RegisterDialog.class));
        type(RegisterDialog.class, "et_password", "pw1");
        click(RegisterDialog.class, "btn_register");
        assertEquals("Registered", status(RegisterDialog.class));
        // Confirm opens an account dialog, and its OK answers the game with the new phone user and
        // finishes the screen.
        click(RegisterDialog.class, "btn_confirm");

        Dialog account = ShadowDialog.getLatestDialog();
        SdkTestSupport.view(account.getWindow().getDecorView(), "btn_ok").performClick();
        assertEquals(0, answer.response.getCode());
        assertEquals("13900000001", answer.response.getData().getTelephone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerByNameHandsTheUserToTheGame() {
        login();
        click(LoginDialog.class, "btn_register");
        // btn_kind switches the form to name and password registration.
        click(RegisterDialog.class, "btn_kind");
        type(RegisterDialog.class, "et_account", "dave");
        type(RegisterDialog.class, "et_password", "pw");
        click(RegisterDialog.class, "btn_register");
        idleFor(1500);

        assertEquals(0, answer.response.getCode());
        assertEquals("dave", answer.response.getData().getUserName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registeringAnExistingAccountOffersTheLoginDialogWithIt() {
        server.addAccount("bob", "pw", null);
        login();
        click(LoginDialog.class, "btn_register");
        click(RegisterDialog.class, "btn_kind");
        type(RegisterDialog.class, "et_account", "bob");
        type(RegisterDialog.class, "et_password", "pw");
        click(RegisterDialog.class, "btn_register");
        // A taken name is offered as a sign-in; confirm closes the register dialog and fills the
        // login dialog with that name.
        assertEquals("This account exists, sign in with it?", status(RegisterDialog.class));
        click(RegisterDialog.class, "btn_confirm");

        assertNull(shown(RegisterDialog.class));
        assertEquals("bob", text(LoginDialog.class, "et_account"));
        click(LoginDialog.class, "btn_login");
        click(LoginDialog.class, "btn_confirm");
        assertEquals("bob", answer.response.getData().getUserName());
    }

    @Test
    public void findPasswordResetsItWithTheCodeAndTheNewOneLogsIn() {
        server.addAccount("carol", "old", "13800000003");
        login();
        // An unknown phone is refused on the first dialog, and a known one moves on to the verify
        // dialog after 1500 ms.
        click(LoginDialog.class, "btn_find_pass");
        type(FindPassInputTelDialog.class, "et_phone", "13800000999");
        click(FindPassInputTelDialog.class, "btn_next");
        assertEquals("There is no account with this phone number", status(FindPassInputTelDialog.class));

        type(FindPassInputTelDialog.class, "et_phone", "13800000003");
        click(FindPassInputTelDialog.class, "btn_next");
        idleFor(1500);
        assertNull(shown(FindPassInputTelDialog.class));
        type(FindPassVerifyDialog.class, "et_code", "000000");
        type(FindPassVerifyDialog.class, "et_password", "new");
        click(FindPassVerifyDialog.class, "btn_submit");
        // A wrong code keeps the verify dialog open; the right one resets the password and, after
        // 1500 ms, returns to the login dialog.
        assertEquals("The verification code is wrong", status(FindPassVerifyDialog.class));
        type(FindPassVerifyDialog.class, "et_code", server.getSmsCode("13800000003"));
        click(FindPassVerifyDialog.class, "btn_submit");
        idleFor(1500);
        assertNull(shown(FindPassVerifyDialog.class));

        // The phone number works as the account name, and the new password signs carol in.
        type(LoginDialog.class, "et_account", "13800000003");
        type(LoginDialog.class, "et_password", "new");
        click(LoginDialog.class, "btn_login");
        assertEquals("Signed in", status(LoginDialog.class));
        click(LoginDialog.class, "btn_confirm");
        assertEquals("carol", answer.response.getData().getUserName());
        assertNotNull(answer.response.getData().getAccessToken());
    }
}
