/*
 * Gives subclasses a DialogFragment on host whose single TextView, tv_prompt_text in the layout
 * named by getLayoutName, shows the stored text. The text is kept in a field, so setText works
 * before the view exists and onCreateView applies it. showOnHost adds the fragment only if it is
 * not already added. dismissAfter posts the dismissal on a main-looper handler.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.utils.ResourceUtil;

/**
 * A small dialog with one text, shown on the activity it was made for. One instance is reused:
 * showing it again while it is up only changes the text.
 */
public abstract class BasePrompt extends DialogFragment {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by each subclass's newInstance and used for the fragment manager and resource lookups,
     * so it must be set before the prompt is shown.
     */
    protected Activity host;
    private String text;
    private TextView textView;

    protected abstract String getLayoutName();

    protected void setText(String text) {
        this.text = text;
        // Before onCreateView the view is still null; the stored text is applied there instead.
        if (textView != null) {
            textView.setText(text);
        }
    }

    public String getText() {
        return text;
    }

    protected void showOnHost() {
        // Prevents adding the same fragment twice; while the prompt is up, a second show only
        // leaves the changed text.
        if (!isAdded()) {
            show(host.getFragmentManager(), getClass().getName());
            // Runs the add at once instead of later, so isAdded is already true on return and an
            // immediate second show is skipped.
            host.getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Dismisses after the delay, then runs the follow-up, if any.
     */
    protected void dismissAfter(long delay, final Runnable then) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The prompt may already be gone, for example after an earlier timer.
                // dismissAllowingStateLoss also works after the activity has saved its state.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
                // then runs whether or not this timer was the one that dismissed the prompt.
                if (then != null) {
                    then.run();
                }
            }
        }, delay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(host, getLayoutName()), container, false);
        textView = (TextView) view.findViewById(ResourceUtil.getId(host, "tv_prompt_text"));
        textView.setText(text);
        return view;
    }
}
