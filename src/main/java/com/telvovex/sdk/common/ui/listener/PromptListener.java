/*
 * Told when a prompt appears and when it goes away.
 */
package com.telvovex.sdk.common.ui.listener;

public interface PromptListener {
    void onShow();

    void onDismiss();
}
