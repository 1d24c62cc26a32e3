/*
 * Checks how UserContext handles an access token the server no longer accepts. setUp signs alice
 * in. Each test then expires tokens on the fake server and makes calls that need a valid one,
 * checking what reaches the caller and that calls are not left waiting.
 */
package com.telvovex.sdk.user;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.core.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telvovex.sdk.SdkTestSupport.credentials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    private NoxServer server;
    private UserContext users;
    private final UserAnswer answer = new UserAnswer();

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        server = NoxServer.getInstance();
        server.addAccount("alice", "secret", "13800000001");
        users = (UserContext) ServiceLocator.getService("user_context");
        users.login(credentials("alice", "secret"), answer);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() {
        String oldToken = users.getUser().getAccessToken();
        // After expiry the profile call still answers 0 with alice's data, and the user now holds
        // a new token.
        server.expireTokens();

        users.loadUserProfile(answer);

        assertEquals(0, answer.code());
        assertEquals("alice", answer.response.getData().getUserName());
        assertNotEquals(oldToken, users.getUser().getAccessToken());

        // A call made from the retried call's answer runs too, instead of staying queued.
        server.expireTokens();
        final UserAnswer next = new UserAnswer();
        users.loadUserProfile(new UserAnswer() {
            @Override
            public void finish(ResponseHolder<KSUserEntity> response) {
                users.loadUserProfile(next);
            }
        });
        assertEquals(0, next.code());
    }

    @Test
    public void aFailedRefreshReachesTheCallerAndLaterCallsStillRun() {
        // Alice's password is changed on the server before tokens expire; the refresh then fails,
        // and its 1118 reaches the caller.
        users.sendVerifyCode(users.getUser(), null);
        server.findPassword(phoneForm());
        server.expireTokens();

        users.loadUserProfile(answer);
        assertEquals(1118, answer.code());

        // With the app blocked the next call answers 1103, which shows calls still run after a
        // failed refresh.
        server.blockApp(SdkTestSupport.APP_ID);
        users.loadUserProfile(answer);
        assertEquals(1103, answer.code());
    }

    /**
     * Form that resets alice's password to "changed" with the code just sent to her number.
     */
    private com.nox.client.entity.KSUserEntity phoneForm() {
        com.nox.client.entity.KSUserEntity form = credentials(null, "changed");
        form.setTelephone("13800000001");
        form.setVerifyCode(server.getSmsCode("13800000001"));
        return form;
    }
}
