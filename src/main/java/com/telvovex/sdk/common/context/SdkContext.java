/*
 * A tree of contexts. The root holds the application context, the app id and the signed-in user;
 * each child copies the first two from its parent and forwards user reads and writes up to the
 * root. execute runs a network task through UserSession for this context, and finish turns the
 * task's outcome into a ResponseHolder for the caller's listener.
 */
package com.telvovex.sdk.common.context;

import android.content.Context;

import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.callback.Callback;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.user.session.UserSession;

/**
 * A part of the SDK (user, config, wealth, ...). All parts hang under one root, which holds the
 * app id and the signed-in user, so they share one UserSession.
 */
public class SdkContext {
    private final Context appContext;
    private final SdkContext parentContext;
    private final String appId;
    private KSUserEntity user;

    public SdkContext(Context appContext, String appId) {
        // The application context is kept instead of the context passed in, so the root does not
        // hold on to an activity.
        this.appContext = appContext.getApplicationContext();
        this.parentContext = null;
        this.appId = appId;
    }

    public SdkContext(SdkContext parentContext) {
        this.appContext = parentContext.getAppContext();
        this.parentContext = parentContext;
        this.appId = parentContext.getAppId();
    }

    public SdkContext getParentContext() {
        return parentContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getAppId() {
        return appId;
    }

    public KSUserEntity getUser() {
        // A child holds no user of its own; the call climbs to the root, so a user set through any
        // context is seen by all of them.
        return parentContext != null ? parentContext.getUser() : user;
    }

    public void setUser(KSUserEntity user) {
        if (parentContext != null) {
            parentContext.setUser(user);
        } else {
            this.user = user;
        }
    }

    /**
     * Runs the task through the shared session, so a token error refreshes the token and retries,
     * and hands its answer to the listener, if any.
     */
    protected <T extends KSBaseEntity, V extends KSBaseEntity> void execute(NetworkTask<T, V> task, T value, final ResponseListener<V> listener) {
        // Success and failure both go to finish, so the listener receives the code either way and
        // has to check it itself.
        UserSession.getInstance(this).executeTask(task, value, new Callback<V>() {
            @Override
            public void onSuccess(TaskResult<V> result) {
                finish(listener, result);
            }

            @Override
            public void onFailure(TaskResult<V> result) {
                finish(listener, result);
            }
        });
    }

    protected static <V> void finish(ResponseListener<V> listener, TaskResult<V> result) {
        if (listener == null) {
            return;
        }
        ResponseHolder<V> response = new ResponseHolder<V>(result.getCode(), result.getMessage());
        response.setDescription(result.getDescription());
        response.setDataList(result.getData());
        response.setTotal(result.getTotal());
        // data gets the first entity only when there is one; for an empty list it stays null,
        // while dataList always holds the whole list. Example: a page of three gifts puts the
        // first gift in data and all three in dataList.
        if (!result.getData().isEmpty()) {
            response.setData(result.getData().get(0));
        }
        listener.finish(response);
    }
}
