/*
 * Declares the one operation its subclasses provide: running a NetworkTask with its value and
 * reporting to a Callback of the task's result type.
 */
package com.telvovex.sdk.common.manager;

import com.nox.client.entity.KSBaseEntity;
import com.telvovex.sdk.common.callback.Callback;
import com.telvovex.sdk.common.task.NetworkTask;

/**
 * Runs network tasks for the SDK's contexts.
 */
public abstract class BaseManager {

    public abstract <T extends KSBaseEntity, V extends KSBaseEntity> void executeTask(NetworkTask<T, V> task, T value, Callback<V> callback);
}
