package com.telvovex.sdk.common.ui.task;

/**
 * One request of a page, with its progress kept as bits. A loader overrides load() or execute(),
 * whichever name its page uses; the other one runs it. The bits live in flags, state or status,
 * whichever name the page writes; the queries read all three.
 */
public abstract class TaskLoader<T> {
    public static final int flagResponded = 1;
    public static final int finishedFlag = flagResponded;
    public static final int STATE_FINISHED = flagResponded;
    public static final int flagSucceeded = 2;
    public static final int successFlag = flagSucceeded;
    public static final int STATE_SUCCESS = flagSucceeded;

    public int flags;
    public int state;
    public int status;

    public void load() {
        execute();
    }

    public void execute() {
        load();
    }

    public boolean isFinished() {
        return ((flags | state | status) & flagResponded) != 0;
    }

    public boolean isLoadFinished() {
        return isFinished();
    }

    public boolean isSucceeded() {
        return ((flags | state | status) & flagSucceeded) != 0;
    }
}
