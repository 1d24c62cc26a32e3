/*
 * checkUpgrade asks the server with the app id and version code from user_context and keeps the
 * first returned entity, which getUpgradeEntity then hands to the force flow. startDownload makes
 * a new UpgradeProgress for a file in the app's files dir and stores it so that getProgress can be
 * polled. It then fetches and writes the package on a background thread named after the class.
 * Only that thread writes the progress object; readers see its fields through volatile reads.
 */
package com.telvovex.sdk.upgrade;

import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.config.entity.AppInfo;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.upgrade.model.UpgradeProgress;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The forced upgrade of the game: the check for a new version of the installed one, and the
 * download of its package to a file, whose progress the upgrading dialog polls.
 */
public class UpgradeContext extends SdkContext {
    private static final String TAG = UpgradeContext.class.getName();
    /**
     * Bytes written per step, so progress moves in 8192-byte steps rather than all at once at the
     * end.
     */
    private static final int CHUNK = 8192;

    private KSAppForceUpgradeEntity upgradeEntity;
    private UpgradeProgress progress;

    public UpgradeContext(SdkContext parent) {
        super(parent);
    }

    /**
     * Asks the server, at once, whether this app version must be upgraded: 1903 with the new
     * version, else the server's code and message. The check goes by app and version only, so
     * withUser (false at every caller) adds nothing.
     */
    public ResponseHolder<KSAppForceUpgradeEntity> checkUpgrade(boolean withUser) {
        // The app info comes from the user context, so that service must be registered before any
        // check.
        AppInfo app = ((UserContext) ServiceLocator.getService("user_context")).getAppInfo();
        // The result is used on the next line, so the caller waits for the server's answer on its
        // own thread.
        Response<KSAppForceUpgradeEntity> response = NoxServer.getInstance().checkUpgrade(app.getAppId(), app.getVersionCode());
        ResponseHolder<KSAppForceUpgradeEntity> holder = new ResponseHolder<KSAppForceUpgradeEntity>(response.getCode(), response.getMessage());
        holder.setDescription(response.getDescription());
        // An empty data list means there is no upgrade. The field is overwritten on every check,
        // so a check with no entity clears the one found before.
        upgradeEntity = response.getData().isEmpty() ? null : response.getData().get(0);
        holder.setData(upgradeEntity);
        return holder;
    }

    /**
     * The new version that the last check found, or null.
     */
    public KSAppForceUpgradeEntity getUpgradeEntity() {
        return upgradeEntity;
    }

    /**
     * The progress of the last download started, or null.
     */
    public UpgradeProgress getProgress() {
        return progress;
    }

    /**
     * Starts downloading the package of this version to a file, on its own thread.
     */
    public void startDownload(final KSAppForceUpgradeEntity entity) {
        // The file name carries the version code, so version 42 writes upgrade-42.apk, and a later
        // download of the same version overwrites that file.
        final UpgradeProgress download = new UpgradeProgress(new File(getAppContext().getFilesDir(), "upgrade-" + entity.getVersionCode() + ".apk"));
        // Stored before the thread starts, so a poller calling getProgress right afterwards sees
        // this download at zero, not an earlier one.
        progress = download;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(entity.getVersionCode(), download);
            }
        }, TAG).start();
    }

    private static void download(int versionCode, UpgradeProgress download) {
        // The whole package arrives in memory first; null marks the download failed without ever
        // opening the file.
        byte[] bytes = NoxServer.getInstance().downloadPackage(versionCode);
        if (bytes == null) {
            download.setFailed();
            return;
        }
        // The total is known only after the fetch, so until then getPercent reports 0.
        download.setTotal(bytes.length);
        try (FileOutputStream out = new FileOutputStream(download.getFile())) {
            // For 20000 bytes this writes 8192, 8192 and 3616, adding each to downloaded, so the
            // percent goes 40, 81, 100.
            for (int offset = 0; offset < bytes.length; offset += CHUNK) {
                int count = Math.min(CHUNK, bytes.length - offset);
                out.write(bytes, offset, count);
                download.addDownloaded(count);
            }
        } catch (IOException e) {
            // A write failure marks the download failed and returns before setFinished, so this
            // method never sets both finished and failed.
            Logger.error(TAG, "download: " + e.getMessage());
            download.setFailed();
            return;
        }
        // Reached only after every chunk is written and try-with-resources has closed the stream.
        download.setFinished();
    }
}
