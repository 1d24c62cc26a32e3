/*
 * Base class for requests. A subclass implements request, and run wraps the Response in a
 * TaskResult and calls onSuccess for code 0, onFailure for any other code. The stored factory
 * class and method name identify how to build the task again.
 */
package com.telvovex.sdk.common.task;

import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.callback.Callback;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.result.TaskResult;

/**
 * One request to the vendor's servers. Each task is made by a public static factory taking one
 * SdkContext; getName and getCreateMethod name it, so UserSession can make a fresh copy to retry
 * after a token refresh. The request reads the user's token when it runs, so a retry sends the
 * new one.
 */
public abstract class NetworkTask<T extends KSBaseEntity, V extends KSBaseEntity> {
    private final Class<?> factoryClass;
    private final String createMethod;
    protected final SdkContext context;

    protected NetworkTask(Class<?> factoryClass, String createMethod, SdkContext context) {
        this.factoryClass = factoryClass;
        this.createMethod = createMethod;
        this.context = context;
    }

    public String getName() {
        return factoryClass.getName();
    }

    public String getCreateMethod() {
        return createMethod;
    }

    protected abstract Response<V> request(T value);

    protected String getAccessToken() {
        KSUserEntity user = context.getUser();
        // With no signed-in user the token is null. It is read through the context, so the root's
        // current user is the one asked.
        return user == null ? null : user.getAccessToken();
    }

    public void run(T value, Callback<V> callback) {
        // request is called on the caller's thread; run does no thread switching of its own.
        TaskResult<V> result = new TaskResult<V>(request(value));
        if (result.getCode() == 0) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }
}
