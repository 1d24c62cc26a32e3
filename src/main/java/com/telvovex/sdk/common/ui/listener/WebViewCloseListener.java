/*
 * Called around two ways a web page ends: before and after its close, and before and after its
 * finish.
 */
package com.telvovex.sdk.common.ui.listener;

/**
 * Hears a web page close (its fragment popped) or finish (its activity finished).
 */
public interface WebViewCloseListener {
    void onBeforeClose();

    void onAfterClose();

    void onBeforeFinish();

    void onAfterFinish();
}
