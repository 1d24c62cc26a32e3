/*
 * Lets a page follow its request: onStart first, then onSuccess or onFailure with the outcome,
 * then onComplete.
 */
package com.telvovex.sdk.common.ui.callback;

import com.telvovex.sdk.common.response.ResponseHolder;

/**
 * Hears a request made for a page: its start, its answer, and its end.
 */
public interface UiCallback<T> {
    void onStart();

    void onSuccess(ResponseHolder<T> response);

    void onFailure();

    void onComplete();
}
