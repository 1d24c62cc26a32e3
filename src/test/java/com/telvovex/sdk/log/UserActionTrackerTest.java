/*
 * Checks that UserActionTracker nests actions. A start inside an open action opens a sub-session,
 * and only the end of the outermost action uploads. That upload is one "99:userAction=" log with
 * every step in order.
 */
package com.telvovex.sdk.log;

import org.robolectric.RuntimeEnvironment;

import com.nox.client.server.NoxServer;
import com.telvovex.sdk.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserActionTrackerTest {

    @Test
    public void nestedActionsUploadOnceWhenTheOutermostEnds() {
        // The fake server is reset first, so the size checks count only this test's upload.
        NoxServer.reset();
        ServiceLocator.init(RuntimeEnvironment.getApplication());
        UserActionTracker tracker = UserActionTracker.getInstance();

        tracker.startAction("pay");
        tracker.startAction("voucher");
        tracker.endAction("voucher");
        // The inner end only closes the sub-session, so nothing reaches the server until the outer
        // end.
        assertTrue(NoxServer.getInstance().getLogs().isEmpty());
        tracker.endAction("pay");

        assertEquals(1, NoxServer.getInstance().getLogs().size());
        String log = NoxServer.getInstance().getLogs().get(0);
        assertTrue(log.matches("99:userAction=\\d+:session_start,\\d+:pay,\\d+:session_start_sub2,\\d+:voucher,"
                + "\\d+:voucher,\\d+:session_end_sub2,\\d+:pay,\\d+:session_end"));

        // Outside a session an end does nothing.
        tracker.endAction("pay");
        assertEquals(1, NoxServer.getInstance().getLogs().size());
    }
}
