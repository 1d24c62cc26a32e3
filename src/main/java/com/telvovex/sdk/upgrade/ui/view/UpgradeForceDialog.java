/*
 * Shows a non-cancelable dialog for a required upgrade, filled from a KSAppForceUpgradeEntity,
 * with one button that calls the presenter's upgrade. The entity must be set with setUpgradeEntity
 * before the view is created, because onCreateView reads its version name and notes directly.
 */
package com.telvovex.sdk.upgrade.ui.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeForcePresenter;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Tells the player that this version must be upgraded: the new version and its notes, and the
 * button that starts the download.
 */
public class UpgradeForceDialog extends DialogFragment {
    private UpgradeForcePresenter presenter;
    /**
     * Held in a plain field that is set after newInstance, and read only in onCreateView.
     */
    private KSAppForceUpgradeEntity upgradeEntity;

    public static UpgradeForceDialog newInstance(UpgradeForcePresenter presenter) {
        UpgradeForceDialog dialog = new UpgradeForceDialog();
        dialog.presenter = presenter;
        dialog.setCancelable(false);
        return dialog;
    }

    public void setUpgradeEntity(KSAppForceUpgradeEntity upgradeEntity) {
        this.upgradeEntity = upgradeEntity;
    }

    public KSAppForceUpgradeEntity getUpgradeEntity() {
        return upgradeEntity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout, ids and strings are looked up by name through ResourceUtil, so they must exist
        // under these names. The lines below read the entity's version name, formatted into
        // nox_upgrade_version as a getString argument, and its notes, so a null entity throws
        // here.
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_upgrade_force"), container, false);
        ((TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_upgrade_version"))).setText(
                getString(ResourceUtil.getStringId(getActivity(), "nox_upgrade_version"), upgradeEntity.getVersionName()));
        ((TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_upgrade_notes"))).setText(upgradeEntity.getVersionNotes());
        view.findViewById(ResourceUtil.getId(getActivity(), "btn_upgrade")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.upgrade();
            }
        });
        return view;
    }
}
