/*
 * A callback with no arguments and no result, invoked through execute().
 */
package com.telvovex.sdk.common.ui.task;

public interface Task {
    void execute();
}
