/*
 * Checks how a flow opened in the SDK's activity hands its result to the game. The response a flow
 * sets reaches the listener only when the activity finishes, and closing without one delivers the
 * closed code. open starts the intent from a game activity, then builds the activity from it,
 * which runs the flow's start.
 */
package com.telvovex.sdk;

import android.app.Activity;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoxSdkTest {
    private final SdkTestSupport.Answer<Object> answer = new SdkTestSupport.Answer<Object>();

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    private NoxActivity open(NoxSdk.Flow flow) {
        Activity game = SdkTestSupport.game();
        NoxSdk.open(game, flow);
        return SdkTestSupport.launched(game);
    }

    @Test
    public void theResultSetByTheFlowReachesTheGameWhenTheActivityFinishes() {
        NoxActivity activity = open(new NoxSdk.Flow(answer) {
            @Override
            public void start(NoxActivity activity) {
                activity.setResponse(new ResponseHolder<Object>(0, "started"));
            }
        });
        // Setting a response during start does not reach the listener yet, because delivery waits
        // for finish.
        assertNull(answer.response);

        activity.finish();

        assertEquals("started", answer.response.getMessage());
    }

    @Test
    public void closingWithoutAResultHandsTheGameClosed() {
        NoxActivity activity = open(new NoxSdk.Flow(answer) {
            @Override
            public void start(NoxActivity activity) {
            }
        });

        // An empty flow leaves no response, so the back icon alone decides that the game gets the
        // closed code.
        SdkTestSupport.view(activity.getWindow().getDecorView(), "icon_back").performClick();

        assertTrue(activity.isFinishing());
        assertEquals(NoxActivity.RESULT_CLOSED, answer.response.getCode());
    }
}
