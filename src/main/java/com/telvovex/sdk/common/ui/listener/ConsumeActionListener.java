/*
 * Every method has an empty body, so a subclass overrides only the events it cares about, and the
 * others do nothing when called.
 */
package com.telvovex.sdk.common.ui.listener;

/**
 * Hears what happens to a prompt or a message view. Each caller overrides the steps it needs:
 * confirm or cancel of a message, close of a dialog, start and complete of a delayed dismiss,
 * start and finish of a timed success prompt.
 */
public abstract class ConsumeActionListener {

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onClose() {
    }

    public void onStart() {
    }

    public void onComplete() {
    }

    public void onFinish() {
    }
}
