/*
 * Runs the upgrade check behind the index dialog and moves on to the next dialog by its result.
 * The UiTask is built on first use and reused by later run calls. It calls checkUpgrade(false) on
 * the shared upgrade context, then shows the force-upgrade dialog or the fail dialog in place of
 * the index dialog. The index dialog is held only weakly, and both next presenters are built on
 * the activity reached through that dialog's presenter.
 */
package com.telvovex.sdk.upgrade.ui.progress;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.task.UiTask;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.upgrade.UpgradeContext;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeFailPresenter;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeForcePresenter;
import com.telvovex.sdk.upgrade.ui.view.UpgradeIndexDialog;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppForceUpgradeEntity;

import java.lang.ref.WeakReference;

/**
 * 升级
 */
public class UpgradeIndexHelper {
	public static final String TAG = "com.telvovex.sdk.upgrade.ui.c.b";

	private UiTask task;
	private WeakReference<UpgradeIndexDialog> dialogRef;
	private UpgradeContext upgradeContext;


	public UpgradeIndexHelper(UpgradeIndexDialog dialog) {
		this.dialogRef = new WeakReference<UpgradeIndexDialog>(dialog);
		this.upgradeContext = (UpgradeContext) ServiceLocator.getService("upgrade_context");
	}

	public void run() {
		getTask().run();
	}
	
	public UiTask getTask(){
		if (task == null) {
			task = new UiTask() {
				@Override
				public void run() {
					ResponseHolder<KSAppForceUpgradeEntity> holder = upgradeContext.checkUpgrade(false);
					Logger.log(TAG, "upgrade");
					// A dialog closed and collected during the check has nothing left to switch.
					if (dialogRef.get() == null) return;
					
					// 1903: a forced upgrade is available, anything else counts as a failure
					if (holder.getCode() == 1903) { 
						UpgradeForcePresenter presenter = UpgradeForcePresenter.create(dialogRef.get().getPresenter().getActivity());
						// The force dialog takes the entity kept in the upgrade context, not the
						// holder's data.
						presenter.showFragment(dialogRef.get(), upgradeContext.getUpgradeEntity());
					} else {
						UpgradeFailPresenter presenter = UpgradeFailPresenter.create(dialogRef.get().getPresenter().getActivity());
						presenter.showFragment(dialogRef.get(), holder.getMessage());
					}
				}
			};
		}
		return task;
	}
	
}
