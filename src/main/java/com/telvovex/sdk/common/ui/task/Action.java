/*
 * An argument-free callback whose perform() carries out one step.
 */
package com.telvovex.sdk.common.ui.task;

public interface Action {
    void perform();
}
