/*
 * Subclasses put their one step in execute(); the base holds no state.
 */
package com.telvovex.sdk.common.ui.task;

/**
 * A one-shot action, run by execute().
 */
public abstract class ActionTask {

    public abstract void execute();
}
