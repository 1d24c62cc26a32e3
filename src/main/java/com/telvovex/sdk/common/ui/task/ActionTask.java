package com.telvovex.sdk.common.ui.task;

/**
 * A one-shot action; it overrides run() or execute(), and the other one runs it.
 */
public abstract class ActionTask {

    public void run() {
        execute();
    }

    public void execute() {
        run();
    }
}
