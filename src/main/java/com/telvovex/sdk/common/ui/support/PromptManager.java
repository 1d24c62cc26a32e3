/*
 * Holds one loading prompt, one error prompt and one success prompt, all created for the activity
 * given to the constructor. Each show or dismiss call sets the text first and then hands off to
 * the matching widget. The enabled flag is only stored and reported here: no show method reads it,
 * so callers who want prompts suppressed must check isEnabled themselves.
 */
package com.telvovex.sdk.common.ui.support;

import android.app.Activity;

import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.share.ui.widget.prompt.LoadPrompt;
import com.telvovex.sdk.share.ui.widget.prompt.WeakErrorPrompt;
import com.telvovex.sdk.share.ui.widget.prompt.WeakSuccessPrompt;
import com.telvovex.sdk.utils.Logger;

public class PromptManager {
    public LoadPrompt loadPrompt;
    public WeakErrorPrompt weakErrorPrompt;
    public WeakSuccessPrompt weakSuccessPrompt;
    private boolean enabled = true;
    private Activity activity;
    private WeakHandler<PromptManager> handler;

    private final static String TAG = "com.telvovex.sdk.common.ui.f.c";

    /**
     * Builds each widget eagerly, so the activity must be usable at construction time, and every
     * later call reuses these same instances.
     */
    public PromptManager(Activity activity) {
        this.activity = activity;
        this.loadPrompt = LoadPrompt.newInstance(activity);
        this.weakErrorPrompt = WeakErrorPrompt.newInstance(activity);
        this.weakSuccessPrompt = WeakSuccessPrompt.newInstance(activity);
        this.handler = new WeakHandler<>(this);
    }

    public static PromptManager create(Activity activity) {
        return new PromptManager(activity);
    }

    public void dismissLoading() {
        this.loadPrompt.delayDismiss();
    }

    public void dismissLoadingWithCallback(ConsumeActionListener consumeActionListener) {
        Logger.debug(TAG, "dismissLoading");
        this.loadPrompt.delayDismiss(consumeActionListener);
    }

    /**
     * The text is set before show so the widget displays the new message; show gets false here,
     * while the error prompt's show gets true.
     */
    public void showLoading(String loadingText) {
        Logger.debug(TAG, "showLoading");
        this.loadPrompt.setLoadingText(loadingText);
        this.loadPrompt.show(false);
    }

    public void showWeakSuccess(String successText, ConsumeActionListener consumeActionListener) {
        Logger.debug(TAG, "showWeakSuccess");
        this.weakSuccessPrompt.setSuccessText(successText);
        this.weakSuccessPrompt.show(consumeActionListener);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void disable() {
        this.enabled = false;
    }

    public void showWeakError(String errorText) {
        Logger.debug(TAG, "showWeakError");
        this.weakErrorPrompt.setErrorText(errorText);
        this.weakErrorPrompt.show(true);
    }

    public void enable() {
        this.enabled = true;
    }
}
