/*
 * Finds pb_upgrade_progress and tv_upgrade_progress in the dialog's root. On each update it sets
 * the bar to the percent and fills nox_upgrade_progress with the formatted downloaded size, total
 * size and rate. The caller polls and passes in an UpgradeProgress each time, either the same
 * object or a new one.
 */
package com.telvovex.sdk.upgrade.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.upgrade.model.UpgradeProgress;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The download bar of the upgrading dialog: percent, bytes so far of the total, and the rate. It
 * keeps the progress it last showed.
 */
public class UpgradeProgressView {
    private final ProgressBar bar;
    private final TextView text;
    private UpgradeProgress progress;

    public UpgradeProgressView(View root) {
        Context context = root.getContext();
        bar = (ProgressBar) root.findViewById(ResourceUtil.getId(context, "pb_upgrade_progress"));
        text = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_upgrade_progress"));
    }

    public void update(UpgradeProgress progress) {
        this.progress = progress;
        Context context = text.getContext();
        // The bar gets a value from 0 to 100, so it fills completely only if its max in the layout
        // is 100.
        bar.setProgress(progress.getPercent());
        // Downloaded and total are narrowed to int for formatSize, and the rate is passed as is,
        // including -1 before any time has passed.
        text.setText(context.getString(ResourceUtil.getStringId(context, "nox_upgrade_progress"),
                ShareFormatUtils.formatSize((int) progress.getDownloaded(), context),
                ShareFormatUtils.formatSize((int) progress.getTotal(), context),
                ShareFormatUtils.formatDownloadRate(progress.getRate(), context)));
    }

    public UpgradeProgress getProgress() {
        return progress;
    }
}
