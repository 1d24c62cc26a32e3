/*
 * Finished and succeeded are two independent bits of state, so a request can be finished without
 * success: state 3 (1|2) reads as both, while 1 alone is finished but not succeeded.
 */
package com.telvovex.sdk.common.ui.task;

/**
 * One request of a page, run by load(), with its progress kept as bits in state.
 */
public abstract class TaskLoader<T> {
    public static final int STATE_FINISHED = 1;
    public static final int STATE_SUCCESS = 2;

    public int state;

    public abstract void load();

    public boolean isFinished() {
        return (state & STATE_FINISHED) != 0;
    }

    public boolean isSucceeded() {
        return (state & STATE_SUCCESS) != 0;
    }
}
