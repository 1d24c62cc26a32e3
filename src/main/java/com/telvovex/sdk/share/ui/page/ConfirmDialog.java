/*
 * Shows a dialog fragment with a message and two buttons and reports each stage to a
 * ConfirmCallback. show stores the message and callback before showing, so onCreateView and
 * onDismiss can read them, and getInstance must be used so that the activity is set. Each button
 * dismisses the dialog and then calls its own callback, so onDismiss is heard as well as onCancel
 * or onConfirm.
 */
package com.telvovex.sdk.share.ui.page;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.callback.ConfirmCallback;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Asks the player a question with cancel and confirm buttons. The callback hears the dialog shown,
 * the button that closed it, and the dialog gone.
 */
public class ConfirmDialog extends DialogFragment {
    private NoxActivity activity;
    private String message;
    private ConfirmCallback callback;

    public static ConfirmDialog getInstance(NoxActivity activity) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.activity = activity;
        return dialog;
    }

    public void show(String message, ConfirmCallback callback) {
        this.message = message;
        this.callback = callback;
        FragmentUtil.show(activity, this);
        callback.onShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "nox_dialog_confirm"), container, false);
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "tv_confirm_message"))).setText(message);
        view.findViewById(ResourceUtil.getId(activity, "btn_confirm_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });
        view.findViewById(ResourceUtil.getId(activity, "btn_confirm_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onConfirm();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Heard on every dismissal, including the button ones and a close by the back key.
        callback.onDismiss();
    }
}
