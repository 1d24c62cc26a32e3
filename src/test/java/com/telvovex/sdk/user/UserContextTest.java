/*
 * Calls UserContext directly, without UI, against the in-process fake server, and checks the
 * response codes and the user state each call leaves. Every call has answered by the time it
 * returns, since each assertion runs right after its call. setUp resets all state, registers alice
 * and takes the context from ServiceLocator. One UserAnswer is reused, so each check reads the
 * answer of the call just before it.
 */
package com.telvovex.sdk.user;

import com.nox.client.entity.KSUserCheckEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserHeartBeatEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.callback.ConfigCallback;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.user.callback.HeartBeatCallback;
import com.telvovex.sdk.user.callback.UserCheckCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telvovex.sdk.SdkTestSupport.credentials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserContextTest {
    private NoxServer server;
    private UserContext users;
    private final UserAnswer answer = new UserAnswer();

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        server = NoxServer.getInstance();
        server.addAccount("alice", "secret", "13800000001");
        users = (UserContext) ServiceLocator.getService("user_context");
    }

    /**
     * Builds the form the phone calls take; null leaves out the fields a call does not use.
     */
    private KSUserEntity phoneForm(String phone, String code, String password) {
        KSUserEntity form = new KSUserEntity();
        form.setTelephone(phone);
        form.setVerifyCode(code);
        form.setPassword(password);
        return form;
    }

    @Test
    public void loginKeepsTheUserOnlyWithTheRightPassword() {
        // A wrong password answers 1115 with the server's message, and an empty account answers
        // 1101; neither sets a user.
        users.login(credentials("alice", "wrong"), answer);
        assertEquals(1115, answer.code());
        assertEquals("Wrong password", answer.response.getMessage());
        users.login(credentials("", "secret"), answer);
        assertEquals(1101, answer.code());
        assertNull(users.getUser());

        // A good login sets a token, records alice as the last user and adds her to the saved
        // users list.
        users.login(credentials("alice", "secret"), answer);

        assertEquals(0, answer.code());
        assertNotNull(users.getUser().getAccessToken());
        assertEquals("alice", users.getLastUser().getUserName());
        users.queryLocalUsers(answer);
        assertEquals(1, answer.response.getDataList().size());
    }

    @Test
    public void guestRegisterAndPhoneCalls() {
        // Guest login answers 100501 rather than 0 but still makes the guest the current user.
        users.createGuest(answer);
        KSUserEntity guest = answer.response.getData();
        users.login(guest, answer);
        assertEquals(100501, answer.code());
        assertEquals(guest.getUid(), users.getUser().getUid());

        // A registered number answers 1490, and an unknown one answers 1491.
        users.checkPhone(phoneForm("13800000001", null, null), answer);
        assertEquals(1490, answer.code());
        users.checkPhone(phoneForm("13900000002", null, null), answer);
        assertEquals(1491, answer.code());

        // The code is sent with no callback; the right code is read back from the fake server, and
        // a made-up one answers 1495.
        users.sendVerifyCode(phoneForm("13900000002", null, null), null);
        users.registerByPhone(phoneForm("13900000002", "000000", "pw"), answer);
        assertEquals(1495, answer.code());
        users.registerByPhone(phoneForm("13900000002", server.getSmsCode("13900000002"), "pw"), answer);
        assertEquals(0, answer.code());
        assertEquals("13900000002", users.getUser().getTelephone());

        users.registerByName(credentials("bob", "pw2"), answer);
        assertEquals(0, answer.code());
        // Registering a name that is already taken answers 100907.
        users.registerByName(credentials("bob", "pw3"), answer);
        assertEquals(100907, answer.code());

        // Resetting alice's password with a sent code makes the new password the one that logs in.
        users.sendVerifyCode(phoneForm("13800000001", null, null), null);
        users.findPassword(phoneForm("13800000001", server.getSmsCode("13800000001"), "newpw"), answer);
        assertEquals(0, answer.code());
        users.login(credentials("alice", "newpw"), answer);
        assertEquals(0, answer.code());
    }

    @Test
    public void signedInCallsAnswerFromTheServersState() {
        // The first login, made before bob exists, is not checked; bob is added and then signed
        // in.
        users.login(credentials("bob", "pw"), answer);
        server.addAccount("bob", "pw", null);
        users.login(credentials("bob", "pw"), answer);

        users.sendVerifyCode(phoneForm("13700000003", null, null), null);
        // Binding checks the sent code as registering does: a wrong one answers 1495, and the
        // right one stores the number on the user.
        users.bindPhone(phoneForm("13700000003", "1", null), answer);
        assertEquals(1495, answer.code());
        users.bindPhone(phoneForm("13700000003", server.getSmsCode("13700000003"), null), answer);
        assertEquals(0, answer.code());
        assertEquals("13700000003", users.getUser().getTelephone());

        // The old password is checked: "bad" answers 1117, then the same form with the right one
        // changes it.
        KSUserEntity change = credentials(null, "bad");
        change.setNewPassword("pw4");
        users.modifyPassword(change, answer);
        assertEquals(1117, answer.code());
        change.setPassword("pw");
        users.modifyPassword(change, answer);
        assertEquals(0, answer.code());

        // The profile is read back from the server and carries the number bound above.
        users.loadUserProfile(answer);
        assertEquals("13700000003", answer.response.getData().getTelephone());

        // One slot per callback, written from the anonymous classes, which can only reach
        // effectively final locals.
        final int[] codes = new int[2];
        users.checkUser(new UserCheckCallback() {
            @Override
            public void finish(com.telvovex.sdk.common.response.ResponseHolder<KSUserCheckEntity> response) {
                codes[0] = response.getCode();
            }
        });
        KSUserHeartBeatEntity beat = new KSUserHeartBeatEntity();
        beat.setUid(users.getUser().getUid());
        beat.setAccessToken(users.getUser().getAccessToken());
        beat.setAppId(users.getAppInfo().getAppId());
        // The heartbeat carries the current user's uid, token and app id.
        users.heartBeat(false, beat, new HeartBeatCallback() {
            @Override
            public void finish(com.telvovex.sdk.common.response.ResponseHolder<KSUserHeartBeatEntity> response) {
                codes[1] = response.getCode();
            }
        });
        // Both calls answer 0 at first; after the heartbeat, a second check answers 10160.
        assertEquals(0, codes[0]);
        assertEquals(0, codes[1]);
        users.checkUser(new UserCheckCallback() {
            @Override
            public void finish(com.telvovex.sdk.common.response.ResponseHolder<KSUserCheckEntity> response) {
                codes[0] = response.getCode();
            }
        });
        assertEquals(10160, codes[0]);

        // logout answers 0 but keeps the user; handleLogout clears it and strips the token from
        // the last user.
        users.logout(answer);
        assertEquals(0, answer.code());
        users.handleLogout(answer.response);
        assertNull(users.getUser());
        assertNull(users.getLastUser().getAccessToken());
    }

    @Test
    public void configComesFromTheServer() {
        // The config entity is filled from the values the server holds.
        server.setConfig("servicePhone", "400-123");
        final NoxConfigEntity[] config = new NoxConfigEntity[1];
        ((ConfigContext) ServiceLocator.getService("config_context")).findSdkConfig(new ConfigCallback() {
            @Override
            public void finish(com.telvovex.sdk.common.response.ResponseHolder<NoxConfigEntity> response) {
                config[0] = response.getData();
            }
        });
        assertEquals("400-123", config[0].getServicePhone());
    }
}
