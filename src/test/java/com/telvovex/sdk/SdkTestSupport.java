/*
 * Shared helpers the tests use to reach a known start, sign a player in, launch the SDK's activity
 * from a game activity, drive the main looper and find views by id name. Every setUp shown calls
 * reset first, before signIn or any launch.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.session.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test from an empty server and a freshly initialised SDK. The SDK keeps its root
 * context and sessions for the whole process, so they are dropped here first.
 */
public class SdkTestSupport {
    public static final String APP_ID = "app1";

    public static void reset() {
        try {
            NoxServer.reset();
            // The sessions map is static, so it is read with a null instance and emptied in place
            // rather than replaced.
            Field sessions = UserSession.class.getDeclaredField("sessions");
            sessions.setAccessible(true);
            ((Map<?, ?>) sessions.get(null)).clear();
            Field root = NoxSdk.class.getDeclaredField("root");
            root.setAccessible(true);
            root.set(null, null);
        } catch (Exception e) {
            // Any reflection failure, such as a missing field, is turned into an AssertionError so
            // the test fails at setup.
            throw new AssertionError(e);
        }
        // init runs only after the clearing, with the test application and APP_ID.
        NoxSdk.init(RuntimeEnvironment.getApplication(), APP_ID);
    }

    /**
     * Keeps the last answer a listener got.
     */
    public static class Answer<T> implements ResponseListener<T> {
        /**
         * Overwritten on every finish call, so only the last response is kept, and null means none
         * has arrived.
         */
        public ResponseHolder<T> response;

        @Override
        public void finish(ResponseHolder<T> response) {
            this.response = response;
        }
    }

    /**
     * Adds the account at the server and signs it in, as a game's player would.
     */
    public static KSUserEntity signIn(String name, String password) {
        NoxServer.getInstance().addAccount(name, password, null);
        UserContext users = (UserContext) ServiceLocator.getService("user_context");
        // login is given no listener, and getUser is read straight after it, so the user must
        // already be set by the time login returns.
        users.login(credentials(name, password), null);
        return users.getUser();
    }

    /**
     * A game's activity, to make the SDK's calls from.
     */
    public static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The NoxActivity that the game's last call opened, created and resumed.
     */
    public static NoxActivity launched(Activity game) {
        // getNextStartedActivity takes the intent the game last started off Robolectric's queue,
        // so each call to launched consumes one start.
        Intent started = shadowOf(game).getNextStartedActivity();
        NoxActivity activity = Robolectric.buildActivity(NoxActivity.class, started).setup().get();
        // Idling lets the work posted during create and resume run before the caller inspects
        // views.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The view with this id name in the activity or in a dialog's view.
     */
    public static View view(View root, String idName) {
        // The id is resolved by name in the view context's package, and findViewById returns null
        // when no view has it, which the tests use to assert that a view is absent.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    public static KSUserEntity credentials(String name, String password) {
        KSUserEntity user = new KSUserEntity();
        user.setUserName(name);
        user.setPassword(password);
        return user;
    }
}
