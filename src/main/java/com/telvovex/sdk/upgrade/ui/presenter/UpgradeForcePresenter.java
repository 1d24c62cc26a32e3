/*
 * Owns one UpgradeForceDialog, made in create with this presenter, and moves the activity through
 * the upgrade dialogs with FragmentUtil.replace: from index to force in showFragment, and from
 * force to upgrading in upgrade. The entity shown is stored on the dialog, and upgrade reads it
 * back from there to start the download through upgrade_context.
 */
package com.telvovex.sdk.upgrade.ui.presenter;

import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.upgrade.UpgradeContext;
import com.telvovex.sdk.upgrade.ui.view.UpgradeForceDialog;
import com.telvovex.sdk.upgrade.ui.view.UpgradeIndexDialog;
import com.telvovex.sdk.upgrade.ui.view.UpgradingDialog;
import com.telvovex.sdk.utils.Logger;

/**
 * The forced upgrade: shows the new version and, on the player's word, downloads it.
 */
public class UpgradeForcePresenter {
    private static final String TAG = UpgradeForcePresenter.class.getName();

    private NoxActivity activity;
    private UpgradeForceDialog dialog;

    public static UpgradeForcePresenter create(NoxActivity activity) {
        UpgradeForcePresenter presenter = new UpgradeForcePresenter();
        presenter.activity = activity;
        presenter.dialog = UpgradeForceDialog.newInstance(presenter);
        return presenter;
    }

    /**
     * The force dialog takes the place of the index dialog.
     */
    public void showFragment(UpgradeIndexDialog current, KSAppForceUpgradeEntity entity) {
        // The entity must be set here before upgrade runs, because upgrade reads it back from the
        // dialog.
        dialog.setUpgradeEntity(entity);
        FragmentUtil.replace(activity, current, dialog);
    }

    /**
     * Starts the download; the upgrading dialog takes the force dialog's place and shows it.
     */
    public void upgrade() {
        Logger.log(TAG, "upgrade to " + dialog.getUpgradeEntity().getVersionName());
        ((UpgradeContext) ServiceLocator.getService("upgrade_context")).startDownload(dialog.getUpgradeEntity());
        // The download is started before the dialogs are swapped, so getProgress already returns
        // this download when the upgrading dialog is shown.
        FragmentUtil.replace(activity, dialog, UpgradingDialog.newInstance());
    }
}
