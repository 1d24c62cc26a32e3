/*
 * Drives the status line found by id in a sign-in dialog's view. Progress, errors and confirmable
 * messages all go through show, which makes the line visible and hides the progress bar and
 * confirm button before setting text and color. Success does not touch the line. It pops a
 * WeakSuccessPrompt on the host activity and relays the prompt's start and finish to the given
 * listener.
 */
package com.telvovex.sdk.user.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.listener.PromptListener;
import com.telvovex.sdk.share.ui.widget.prompt.WeakSuccessPrompt;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The status line of a sign-in dialog: progress, an error, or a message with a confirm button.
 * A success shows as a passing prompt over the dialog; its listener hears when it has gone.
 */
public class StatusView {
    /**
     * Text colors passed to setTextColor: the first for progress and messages, the second for
     * errors.
     */
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_ERROR = 0xFFD93025;

    private final Activity host;
    private final View status;
    private final View progress;
    private final TextView text;
    private final View confirm;
    /**
     * Kept for showError with no argument; it stays null until setErrorMessage is called.
     */
    private String errorMessage;

    public StatusView(Activity host, View dialogView) {
        this.host = host;
        status = dialogView.findViewById(ResourceUtil.getId(host, "ll_status"));
        progress = dialogView.findViewById(ResourceUtil.getId(host, "pb_status"));
        text = (TextView) dialogView.findViewById(ResourceUtil.getId(host, "tv_status"));
        confirm = dialogView.findViewById(ResourceUtil.getId(host, "btn_confirm"));
    }

    public void showProgress(String message) {
        show(message, COLOR_TEXT);
        // Must come after show, which always hides the progress bar.
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void showError(String message) {
        show(message, COLOR_ERROR);
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public void showError() {
        showError(errorMessage);
    }

    /**
     * The listener's onConfirm runs when the confirm button is pressed.
     */
    public void showMessage(String message, final ConsumeActionListener listener) {
        show(message, COLOR_TEXT);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the listener runs, so a listener that shows another message gets a
                // fresh button.
                confirm.setVisibility(View.GONE);
                listener.onConfirm();
            }
        });
    }

    /**
     * The listener's onConfirm runs when the success prompt has gone.
     */
    public void showSuccess(final ConsumeActionListener listener) {
        showSuccess(host.getString(ResourceUtil.getStringId(host, "nox_msg_success")), new PromptListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                listener.onConfirm();
            }
        });
    }

    public void showSuccess(PromptListener listener) {
        // Same as the other overloads, with the nox_msg_success string as the text.
        showSuccess(host.getString(ResourceUtil.getStringId(host, "nox_msg_success")), listener);
    }

    public void showSuccess(String message, final PromptListener listener) {
        WeakSuccessPrompt prompt = WeakSuccessPrompt.newInstance(host);
        prompt.setSuccessText(message);
        // The prompt reports through a ConsumeActionListener, whose onStart and onFinish are
        // passed on as onShow and onDismiss.
        prompt.show(new ConsumeActionListener() {
            @Override
            public void onStart() {
                listener.onShow();
            }

            @Override
            public void onFinish() {
                listener.onDismiss();
            }
        });
    }

    public void hide() {
        // Hides the whole line, with its progress bar and confirm button, whatever was last shown.
        status.setVisibility(View.GONE);
    }

    private void show(String message, int color) {
        status.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        text.setText(message);
        text.setTextColor(color);
    }
}
