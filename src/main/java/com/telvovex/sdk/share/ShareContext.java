/*
 * Gives the share feature two server calls. Each is wrapped in a NetworkTask that sends the
 * current access token and passes the answer to a callback through execute. The static task
 * factories take any SdkContext, so other contexts can build the same requests. The input value is
 * never read, so both calls pass null.
 */
package com.telvovex.sdk.share;

import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSQrEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.share.callback.PayCallback;
import com.telvovex.sdk.share.callback.QrCallback;

/**
 * Sharing the game: its download page (URL and QR code) and the running download activity.
 */
public class ShareContext extends SdkContext {

    public ShareContext(SdkContext parent) {
        super(parent);
    }

    /**
     * The download URL and, under "qrCode", its QR code as a Base64 PNG.
     */
    public void findAppDownloadUrl(PayCallback callback) {
        // PayCallback is the listener for a KSCommonEntity answer, which matches the task's output
        // type.
        execute(downloadInfoTask(this), null, callback);
    }

    public void findAppDownloadActive(QrCallback callback) {
        execute(downloadActiveTask(this), null, callback);
    }

    public static NetworkTask<KSBaseEntity, KSCommonEntity> downloadInfoTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSCommonEntity>(ShareContext.class, "downloadInfoTask", context) {
            @Override
            protected Response<KSCommonEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().downloadInfo(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSQrEntity> downloadActiveTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSQrEntity>(ShareContext.class, "downloadActiveTask", context) {
            @Override
            protected Response<KSQrEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().downloadActive(getAccessToken());
            }
        };
    }
}
