/*
 * Runs a once-a-second countdown on the main looper. setState(START) saves the label and disables
 * the button; countDown then reposts itself each second, showing nox_code_countdown with the
 * seconds left. When it reaches zero, it restores the label and enables the button.
 */
package com.telvovex.sdk.share.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The button that asks for a verification code. Once a code is sent it counts the seconds down
 * until another may be asked for, and is disabled meanwhile.
 */
public class CodeButton extends Button {
    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * START: a code was sent, the countdown starts.
     */
    public enum CodeButtonState {
        START
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countDown();
        }
    };
    /**
     * The text the button had before the countdown began, kept so it can be put back at the end.
     */
    private CharSequence label;
    private int secondsLeft;

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(CodeButtonState state) {
        if (state == CodeButtonState.START) {
            // The label is saved only when no countdown is running; during a countdown the text is
            // the countdown string, which must not become the label.
            if (secondsLeft == 0) {
                label = getText();
            }
            // Dropping any pending tick stops a restart from running two countdowns at once.
            handler.removeCallbacks(tick);
            // This is one more than the period because countDown decrements first: 61 becomes 60,
            // which shows at once, and the last number shown is 1 before 0 restores the label.
            secondsLeft = COUNTDOWN_SECONDS + 1;
            setEnabled(false);
            countDown();
        }
    }

    private void countDown() {
        secondsLeft--;
        if (secondsLeft > 0) {
            setText(getResources().getString(ResourceUtil.getStringId(getContext(), "nox_code_countdown"), secondsLeft));
            handler.postDelayed(tick, 1000);
        } else {
            setText(label);
            setEnabled(true);
        }
    }
}
