/*
 * start() schedules the first run after pollTime ms, each run reposts itself or ends with onStop,
 * and stop() removes any pending run.
 */
package com.telvovex.sdk.common.ui.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Polls on the main thread every pollTime ms: each tick calls onPoll, then onStop once
 * shouldContinue answers false.
 */
public abstract class PollTask implements Runnable {
    private final int pollTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PollTask(int pollTime) {
        this.pollTime = pollTime;
    }

    public abstract void onPoll();

    public abstract void onStop();

    public abstract boolean shouldContinue();

    public void start() {
        // Clearing any pending run first means a second start() restarts the delay instead of
        // polling twice as often.
        handler.removeCallbacks(this);
        handler.postDelayed(this, pollTime);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        onPoll();
        // Checked after onPoll, so the decision sees the effect of the tick just done.
        if (shouldContinue()) {
            handler.postDelayed(this, pollTime);
        } else {
            onStop();
        }
    }
}
