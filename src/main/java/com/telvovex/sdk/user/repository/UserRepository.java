/*
 * Wraps two synchronous NoxServer token calls and routes each answer to a Callback. Code 0 goes to
 * onSuccess and any other code to onFailure, both with the same TaskResult. The callback runs on
 * the caller's thread before the fetch method returns.
 */
package com.telvovex.sdk.user.repository;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.callback.Callback;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.result.TaskResult;

/**
 * Fetches the app's request token and a user's access token from the vendor's sign-in server.
 */
public class UserRepository {
    private final SdkContext context;

    public UserRepository(SdkContext context) {
        this.context = context;
    }

    public void fetchRequestToken(Callback<KSUserEntity> callback) {
        // Asks for the request token with the context's app id.
        answer(NoxServer.getInstance().requestToken(context.getAppId()), callback);
    }

    /**
     * The user carries its account, password and the request token.
     */
    public void fetchAccessToken(KSUserEntity user, Callback<KSUserEntity> callback) {
        answer(NoxServer.getInstance().accessToken(user), callback);
    }

    private static void answer(Response<KSUserEntity> response, Callback<KSUserEntity> callback) {
        TaskResult<KSUserEntity> result = new TaskResult<KSUserEntity>(response);
        // The split depends on the code alone, so a code-0 result with no data still goes to
        // onSuccess.
        if (result.getCode() == 0) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }
}
