/*
 * Shows one coloured message in a form's tv_message. showProgress, showError and showSuccess each
 * set the colour and text and make the view visible, so each call replaces the last. showSuccess
 * also posts a hide on a main-looper handler after the configured delay. scrollToBottom posts its
 * scroll so that it runs after layout, once the new text has its height.
 */
package com.telvovex.sdk.share.ui.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The message line at the bottom of an account dialog's form: progress, error or success, each in
 * its own colour.
 */
public class MessageView {
    private static final int COLOR_PROGRESS = Color.rgb(0x55, 0x55, 0x55);
    private static final int COLOR_ERROR = Color.rgb(0xC6, 0x28, 0x28);
    private static final int COLOR_SUCCESS = Color.rgb(0x2E, 0x7D, 0x32);
    /**
     * A main-looper handler, so the delayed hide and listener.onFinish run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScrollView scrollView;
    private final TextView textView;

    public MessageView(ScrollView scrollView, TextView textView) {
        this.scrollView = scrollView;
        this.textView = textView;
    }

    public void showProgress(String text) {
        show(text, COLOR_PROGRESS);
    }

    public void showError(String text) {
        show(text, COLOR_ERROR);
    }

    /**
     * The listener hears onStart when the text shows and onFinish when it goes, after
     * nox_prompt_delay_time_success ms.
     */
    public void showSuccess(String text, final ConsumeActionListener listener) {
        show(text, COLOR_SUCCESS);
        // listener must not be null here; onStart is called right after the text becomes visible.
        listener.onStart();
        // The delay is read from an integer resource on every call and passed to postDelayed as
        // milliseconds.
        int delay = textView.getResources().getInteger(
                ResourceUtil.getIntegerId(textView.getContext(), "nox_prompt_delay_time_success"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMessage();
                listener.onFinish();
            }
        }, delay);
    }

    public void hideMessage() {
        // GONE rather than INVISIBLE, so the line takes no room in the form until show makes it
        // visible again.
        textView.setVisibility(View.GONE);
    }

    public void scrollToBottom() {
        // Posting to the scroll view delays the scroll until after the pending layout pass, so
        // FOCUS_DOWN reaches the newly shown text.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void show(String text, int color) {
        textView.setTextColor(color);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }
}
