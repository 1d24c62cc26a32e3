/*
 * Keeps one process-wide instance, created lazily under the class lock, and forwards each event id
 * and label directly to NoxServer.event.
 */
package com.telvovex.sdk.stat;

import android.content.Context;

import com.nox.client.server.NoxServer;

/**
 * Sends counted events (an id and a label) to the vendor's log server.
 */
public class EventTracker {
    private static EventTracker instance;

    private EventTracker() {
    }

    /**
     * synchronized so that two threads calling for the first time at once still get the same
     * instance.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void onEvent(String eventId, String label) {
        NoxServer.getInstance().event(eventId, label);
    }
}
