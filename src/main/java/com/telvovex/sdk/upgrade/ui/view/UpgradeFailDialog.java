/*
 * Shows a non-cancelable dialog with a failure message and two buttons that hand control to the
 * presenter: one retries, the other exits the app. The message goes through FailView, which keeps
 * it until onCreateView finds the TextView and then copies it in. This lets callers set the
 * message before or after the view exists.
 */
package com.telvovex.sdk.upgrade.ui.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.upgrade.ui.presenter.UpgradeFailPresenter;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Says why the upgrade could not go on, with retry and exit.
 */
public class UpgradeFailDialog extends DialogFragment {
    /**
     * Final and created with the dialog, so the presenter can reach it through getFailView before
     * onCreateView runs.
     */
    private final FailView failView = new FailView();
    private UpgradeFailPresenter presenter;

    /**
     * The message line; it may be set before the dialog's view exists.
     */
    public static class FailView {
        /**
         * Kept so that a message set before inflation can be applied once the TextView is found.
         */
        private String message;
        private TextView text;

        public void setMessage(String message) {
            this.message = message;
            // The TextView is null until onCreateView, so before inflation only the field is
            // updated.
            if (text != null) {
                text.setText(message);
            }
        }
    }

    public static UpgradeFailDialog newInstance(UpgradeFailPresenter presenter) {
        UpgradeFailDialog dialog = new UpgradeFailDialog();
        dialog.presenter = presenter;
        // Not cancelable, so back presses and outside taps do not dismiss it, and retry or exit
        // stay the only ways out.
        dialog.setCancelable(false);
        return dialog;
    }

    public FailView getFailView() {
        return failView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_upgrade_fail"), container, false);
        failView.text = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_upgrade_fail"));
        // Applies any message set earlier; it is null if none was set.
        failView.text.setText(failView.message);
        view.findViewById(ResourceUtil.getId(getActivity(), "btn_upgrade_retry")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retry();
            }
        });
        view.findViewById(ResourceUtil.getId(getActivity(), "btn_upgrade_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.exitApp();
            }
        });
        return view;
    }
}
