/*
 * Shows the success text in nox_prompt_weak and always schedules its own dismiss, reading the
 * delay from the same integer resource MessageView.showSuccess uses, then tells the optional
 * listener.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;

import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * A passing success message, up for nox_prompt_delay_time_success ms.
 */
public class WeakSuccessPrompt extends BasePrompt {

    public static WeakSuccessPrompt newInstance(Activity activity) {
        WeakSuccessPrompt prompt = new WeakSuccessPrompt();
        prompt.host = activity;
        return prompt;
    }

    @Override
    protected String getLayoutName() {
        return "nox_prompt_weak";
    }

    public void setSuccessText(String text) {
        setText(text);
    }

    /**
     * The listener hears onStart when the message shows and onFinish when it has gone.
     */
    public void show(final ConsumeActionListener listener) {
        showOnHost();
        // The listener is optional here: a null listener skips both onStart and onFinish, and the
        // prompt still dismisses.
        if (listener != null) {
            listener.onStart();
        }
        // Read from host's resources on each show, in milliseconds.
        int delay = host.getResources().getInteger(ResourceUtil.getIntegerId(host, "nox_prompt_delay_time_success"));
        dismissAfter(delay, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }
}
