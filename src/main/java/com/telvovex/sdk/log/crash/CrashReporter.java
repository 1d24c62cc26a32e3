/*
 * Links crash capture to upload. init stores the context, gets the CrashLogStore and installs
 * CrashHandler once. uploadCrashLog later sends any saved crash.log through two channels, a plain
 * log upload and a point-log upload. Each channel deletes the file on success, so a report is
 * removed once either one succeeds and is kept for the next call if both fail.
 */
package com.telvovex.sdk.log.crash;

import android.content.Context;

import com.telvovex.sdk.common.callback.RequestCallback;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.log.LogUploader;
import com.telvovex.sdk.log.PointLogger;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSLogEntity;
import com.nox.client.entity.KSPointLogEntity;

/**
 * Static entry point. init must succeed before uploadCrashLog can send anything.
 */
public class CrashReporter {
    private static final String TAG = "com.telvovex.sdk.d.a.a";
    private static LogUploader logUploader;
    private static PointLogger pointLogger;
    private static Context appContext;
    private static CrashLogStore crashStore;
    private static boolean initialized = false;

    /**
     * 没崩溃 则不上报日志
     * 有崩溃 则上报日志
     */
    public static void uploadCrashLog() {
        // The uploaders come from ServiceLocator's context rather than the one given to init, and
        // they are fetched before the init check.
        logUploader = LogUploader.getInstance(ServiceLocator.getContext());
        pointLogger = PointLogger.getInstance(ServiceLocator.getContext());
        if (null == appContext) {
            Logger.error(TAG, "please check if init() or not");
            return;
        }
        // A null result means no crash file exists, so nothing is sent; an empty file still
        // produces an empty upload.
        final String crashInfo = crashStore.readCrashLog();
        if(crashInfo != null){
            /*
             * 需要上传crash日志到服务器
             */
            Logger.info(TAG, "submitCrash\n crashInfo=" + crashInfo);

            logUploader.upload("24", "crashInfo=" + crashInfo, new RequestCallback<KSLogEntity>() {
                @Override
                public void onSuccess(Response<KSLogEntity> response) {
                    crashStore.deleteCrashLog();
                }

                @Override
                public void onFailure(Response<KSLogEntity> response) {

                }
            });

            PointLogger.PointLog pointLog = pointLogger.buildPointLog(PointLogger.PointAction.CRASH, KSPointLogEntity.NoxActionStatus.SUCCESS, "crashInfo=" + crashInfo);

            pointLogger.upload(pointLog, new RequestCallback<KSPointLogEntity>() {
                @Override
                public void onSuccess(Response<KSPointLogEntity> response) {
                    crashStore.deleteCrashLog();
                }

                @Override
                public void onFailure(Response<KSPointLogEntity> response) {

                }
            });
        }
    }

    /**
     * 安装CrashHandler并初始化崩溃日志存储
     */
    public static void init(Context context) {

        if (context == null) {
            return;
        }
        // Stops the handler from being installed twice; a null context leaves initialized false,
        // so a later call can still succeed.
        if(initialized) {
            return;
        }
        appContext = context;
        crashStore = CrashLogStore.getInstance(context);
        CrashHandler handler = CrashHandler.getInstance(context);
        handler.install();

        initialized = true;
    }
}
