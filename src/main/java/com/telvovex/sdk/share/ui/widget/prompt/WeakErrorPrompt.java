/*
 * Shows the error text in nox_prompt_weak, the same layout WeakSuccessPrompt uses. show(true)
 * schedules a dismiss SHOW_TIME ms later; show(false) leaves the prompt up until it is dismissed
 * some other way.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;

/**
 * A passing error message.
 */
public class WeakErrorPrompt extends BasePrompt {
    private static final long SHOW_TIME = 2000;

    public static WeakErrorPrompt newInstance(Activity activity) {
        WeakErrorPrompt prompt = new WeakErrorPrompt();
        prompt.host = activity;
        return prompt;
    }

    @Override
    protected String getLayoutName() {
        return "nox_prompt_weak";
    }

    public void setErrorText(String text) {
        setText(text);
    }

    /**
     * With autoDismiss the message goes away by itself after two seconds.
     */
    public void show(boolean autoDismiss) {
        showOnHost();
        if (autoDismiss) {
            dismissAfter(SHOW_TIME, null);
        }
    }
}
