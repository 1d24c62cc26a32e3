/*
 * Shows a non-cancelable spinner prompt. Either show(true) dismisses it after 300 ms, or the
 * caller keeps it up and later calls a delayDismiss, optionally with a listener that is told when
 * the dismissal is done.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;

import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;

/**
 * The loading prompt: a spinner with a text, up until it is dismissed.
 */
public class LoadPrompt extends BasePrompt {
    private static final long DISMISS_DELAY = 300;

    public static LoadPrompt newInstance(Activity activity) {
        LoadPrompt prompt = new LoadPrompt();
        prompt.host = activity;
        return prompt;
    }

    @Override
    protected String getLayoutName() {
        return "nox_prompt_load";
    }

    public void setLoadingText(String text) {
        setText(text);
    }

    /**
     * With autoDismiss false the prompt stays up until delayDismiss.
     */
    public void show(boolean autoDismiss) {
        // Not cancelable, so the back key and outside taps cannot close it; only a delayDismiss
        // does.
        setCancelable(false);
        showOnHost();
        if (autoDismiss) {
            delayDismiss();
        }
    }

    public void delayDismiss() {
        dismissAfter(DISMISS_DELAY, null);
    }

    /**
     * The listener hears onStart at once and onComplete once the prompt is gone.
     */
    public void delayDismiss(final ConsumeActionListener listener) {
        // listener must not be null; onComplete follows 300 ms later, after the dismiss has run.
        listener.onStart();
        dismissAfter(DISMISS_DELAY, new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }
}
