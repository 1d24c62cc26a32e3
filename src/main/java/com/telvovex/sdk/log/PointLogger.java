/*
 * Builds point-log records from an action, a status and a content text and sends them through
 * NoxServer, reporting the answer to a callback on the calling thread. getInstance lazily creates
 * one shared logger under the class lock.
 */
package com.telvovex.sdk.log;

import android.content.Context;

import com.nox.client.entity.KSPointLogEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.callback.RequestCallback;
import com.telvovex.sdk.common.http.Response;

/**
 * Sends tracked actions (point logs) to the vendor's log server.
 */
public class PointLogger {
    private static PointLogger instance;

    private PointLogger() {
    }

    public static synchronized PointLogger getInstance(Context context) {
        if (instance == null) {
            instance = new PointLogger();
        }
        return instance;
    }

    public PointLog buildPointLog(PointAction action, KSPointLogEntity.NoxActionStatus status, String content) {
        PointLog pointLog = new PointLog();
        // The enum constant's name is the action text, so CRASH is sent as "CRASH".
        pointLog.setAction(action.name());
        pointLog.setStatus(status);
        pointLog.setContent(content);
        return pointLog;
    }

    public void upload(PointLog pointLog, RequestCallback<KSPointLogEntity> callback) {
        Response<KSPointLogEntity> response = NoxServer.getInstance().uploadPointLog(pointLog);
        // Code 0 is success; any other code reaches onFailure with the whole response.
        if (response.getCode() == 0) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(response);
        }
    }

    public enum PointAction {
        CRASH
    }

    /**
     * A named subclass with no members of its own, so callers build logs through buildPointLog and
     * pass this type to upload.
     */
    public static class PointLog extends KSPointLogEntity {
    }
}
