package com.telvovex.sdk;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.user.session.UserSession;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts each test from an empty server and a freshly initialised SDK. The SDK keeps its root
 * context and sessions for the whole process, so they are dropped here first.
 */
public class SdkTestSupport {
    public static final String APP_ID = "app1";

    public static void reset() {
        try {
            NoxServer.reset();
            Field sessions = UserSession.class.getDeclaredField("sessions");
            sessions.setAccessible(true);
            ((Map<?, ?>) sessions.get(null)).clear();
            Field root = NoxSdk.class.getDeclaredField("root");
            root.setAccessible(true);
            root.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        NoxSdk.init(RuntimeEnvironment.getApplication(), APP_ID);
    }

    /**
     * Keeps the last answer a listener got.
     */
    public static class Answer<T> implements ResponseListener<T> {
        public ResponseHolder<T> response;

        @Override
        public void finish(ResponseHolder<T> response) {
            this.response = response;
        }
    }

    public static KSUserEntity credentials(String name, String password) {
        KSUserEntity user = new KSUserEntity();
        user.setUserName(name);
        user.setPassword(password);
        return user;
    }
}
