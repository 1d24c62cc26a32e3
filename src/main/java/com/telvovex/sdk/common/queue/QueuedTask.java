/*
 * Keeps a task, its argument and its callback together so the call can be made later, as TaskQueue
 * does. run sends the value, and the task calls back on success or failure.
 */
package com.telvovex.sdk.common.queue;

import com.nox.client.entity.KSBaseEntity;
import com.telvovex.sdk.common.callback.Callback;
import com.telvovex.sdk.common.task.NetworkTask;

/**
 * A task with the value it sends and the callback it answers.
 */
public class QueuedTask<T extends KSBaseEntity, V extends KSBaseEntity> {
    private final NetworkTask<T, V> task;
    private final T value;
    private final Callback<V> callback;

    public QueuedTask(NetworkTask<T, V> task, T value, Callback<V> callback) {
        this.task = task;
        this.value = value;
        this.callback = callback;
    }

    public void run() {
        task.run(value, callback);
    }
}
