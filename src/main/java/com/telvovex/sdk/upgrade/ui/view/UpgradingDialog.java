/*
 * Shows download progress for the new version in a non-cancelable dialog. onCreateView inflates
 * the layout, sets the downloading text and wraps the view in an UpgradeProgressView.
 * onActivityCreated then starts an UpgradeProgressPoller that holds this dialog, and onDestroyView
 * stops it. updateState and onPollFinished both act on the progress that progressView last showed.
 */
package com.telvovex.sdk.upgrade.ui.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.upgrade.model.UpgradeProgress;
import com.telvovex.sdk.upgrade.ui.component.UpgradeProgressView;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeFailPresenter;
import com.telvovex.sdk.upgrade.ui.progress.UpgradeProgressPoller;
import com.telvovex.sdk.utils.ResourceUtil;

import java.io.File;

/**
 * Shows the download of the new version while its poller runs. A finished download is handed to
 * the game (code 0, the package file as data); a failed one goes to the fail dialog.
 */
public class UpgradingDialog extends DialogFragment {
    private UpgradeProgressView progressView;
    private TextView stateText;
    /**
     * Created in onActivityCreated and stopped in onDestroyView, so polling runs only while the
     * view exists.
     */
    private UpgradeProgressPoller poller;

    public static UpgradingDialog newInstance() {
        UpgradingDialog dialog = new UpgradingDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    public UpgradeProgressView getProgressView() {
        return progressView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_upgrading"), container, false);
        stateText = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_upgrade_state"));
        // Uses the setText overload that takes a resource id, so the TextView resolves the id to
        // its string.
        stateText.setText(ResourceUtil.getStringId(getActivity(), "nox_upgrade_downloading"));
        progressView = new UpgradeProgressView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started after onCreateView has made stateText and progressView, so the poller finds both
        // in place.
        poller = new UpgradeProgressPoller(this);
        poller.start();
    }

    @Override
    public void onDestroyView() {
        // Stopped before the view is torn down, so no later poll touches the old stateText or
        // progressView.
        poller.stop();
        super.onDestroyView();
    }

    /**
     * The state line follows the progress that the view last showed.
     */
    public void updateState() {
        // A finished progress maps to nox_upgrade_downloaded; anything else maps to
        // nox_upgrade_downloading.
        stateText.setText(ResourceUtil.getStringId(getActivity(), progressView.getProgress().isFinished() ? "nox_upgrade_downloaded" : "nox_upgrade_downloading"));
    }

    public void onPollFinished() {
        NoxActivity activity = (NoxActivity) getActivity();
        UpgradeProgress progress = progressView.getProgress();
        // A failed download replaces this dialog with the fail dialog, and no response is set on
        // the activity.
        if (progress.isFailed()) {
            UpgradeFailPresenter.create(activity).showFragment(this, getString(ResourceUtil.getStringId(activity, "nox_upgrade_download_failed")));
            return;
        }
        // The response is set before finish, so it is in place when the activity ends; its data is
        // the File from the last progress.
        ResponseHolder<File> response = new ResponseHolder<File>(0);
        response.setData(progress.getFile());
        activity.setResponse(response);
        activity.finish();
    }
}
