/*
 * Like Callback, but it receives the raw server Response instead of a TaskResult.
 */
package com.telvovex.sdk.common.callback;

import com.telvovex.sdk.common.http.Response;

public interface RequestCallback<T> {
    void onSuccess(Response<T> response);

    void onFailure(Response<T> response);
}
