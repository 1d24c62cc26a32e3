/*
 * A lazily built singleton that sends a coded log text through NoxServer; one upload drops the
 * answer, the other reports it to a callback.
 */
package com.telvovex.sdk.log;

import android.content.Context;

import com.nox.client.entity.KSLogEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.callback.RequestCallback;
import com.telvovex.sdk.common.http.Response;

/**
 * Sends log texts to the vendor's log server under a code ("24" crash, "99" action log).
 */
public class LogUploader {
    private static LogUploader instance;

    private LogUploader() {
    }

    public static synchronized LogUploader getInstance(Context context) {
        if (instance == null) {
            instance = new LogUploader();
        }
        return instance;
    }

    public void upload(String code, String text) {
        // Fire-and-forget: the server's Response is dropped.
        NoxServer.getInstance().uploadLog(code, text);
    }

    public void upload(String code, String text, RequestCallback<KSLogEntity> callback) {
        Response<KSLogEntity> response = NoxServer.getInstance().uploadLog(code, text);
        // The answer comes back as the return value, so the callback runs on the calling thread
        // before upload returns; code 0 is success, any other code reaches onFailure with the same
        // Response.
        if (response.getCode() == 0) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(response);
        }
    }
}
