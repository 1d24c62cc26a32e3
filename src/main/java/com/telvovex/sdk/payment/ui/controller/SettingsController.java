/*
 * Puts a new SettingsFragment into the activity's fragment root; each call creates a fresh
 * fragment instance.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.view.SettingsFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Opens the account settings from the user center.
 */
public class SettingsController {
    private NoxActivity activity;

    public static SettingsController create(NoxActivity activity) {
        SettingsController controller = new SettingsController();
        controller.activity = activity;
        return controller;
    }

    public void showSettings() {
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), new SettingsFragment());
    }
}
