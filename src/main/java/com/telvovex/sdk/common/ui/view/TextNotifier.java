/*
 * Wraps one TextView: show() sets the text and makes it visible, hide() takes it out of the
 * layout.
 */
package com.telvovex.sdk.common.ui.view;

import android.view.View;
import android.widget.TextView;

/**
 * Shows a page's messages (an empty list, a failed request) in one text view of the page.
 */
public class TextNotifier {
    private final TextView textView;

    public TextNotifier(TextView textView) {
        this.textView = textView;
    }

    public void show(String message) {
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE lets the page close the gap; the old text stays set until the
        // next show().
        textView.setVisibility(View.GONE);
    }
}
