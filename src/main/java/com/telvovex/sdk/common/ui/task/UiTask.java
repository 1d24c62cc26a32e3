/*
 * A callback with no arguments and no result, invoked through run().
 */
package com.telvovex.sdk.common.ui.task;

public interface UiTask {
    void run();
}
