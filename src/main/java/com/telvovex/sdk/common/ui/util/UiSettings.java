/*
 * Reads two colours once from the activity's resources and keeps them unchanged, so callers get
 * them through getPrimary and getSecondary without further lookups.
 */
package com.telvovex.sdk.common.ui.util;

import android.app.Activity;

import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The colours of the SDK's pages, read from the resources of the activity's package, so a game
 * may give its own: the primary one behind a page's main card, the secondary one behind its
 * buttons.
 */
public class UiSettings {
    private final int primary;
    private final int secondary;

    private UiSettings(int primary, int secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public static UiSettings of(Activity activity) {
        // ResourceUtil turns each colour name into an id in the activity; Resources.getColor(int,
        // Theme) with a null theme resolves the plain colour value and needs API level 23 or
        // later.
        return new UiSettings(activity.getResources().getColor(ResourceUtil.getColorId(activity, "nox_color_primary"), null),
                activity.getResources().getColor(ResourceUtil.getColorId(activity, "nox_color_secondary"), null));
    }

    public int getPrimary() {
        return primary;
    }

    public int getSecondary() {
        return secondary;
    }
}
