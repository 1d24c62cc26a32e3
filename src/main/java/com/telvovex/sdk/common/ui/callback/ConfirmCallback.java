/*
 * Receives the events of a confirm dialog: its showing, its dismissal, and a cancel or a confirm.
 */
package com.telvovex.sdk.common.ui.callback;

/**
 * Hears a confirm dialog: shown, dismissed, and which button closed it.
 */
public interface ConfirmCallback {
    void onShow();

    void onDismiss();

    void onCancel();

    void onConfirm();
}
