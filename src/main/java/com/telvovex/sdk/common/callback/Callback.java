/*
 * Receives a network task's TaskResult: onSuccess for code 0, otherwise onFailure, as
 * NetworkTask.run decides.
 */
package com.telvovex.sdk.common.callback;

import com.telvovex.sdk.common.result.TaskResult;

public interface Callback<T> {
    void onSuccess(TaskResult<T> result);

    void onFailure(TaskResult<T> result);
}
