/*
 * Fetches the SDK's settings for the app and turns the server's generic parameter record into a
 * NoxConfigEntity. findSdkConfig builds the task through sdkConfigTask and runs it through the
 * inherited execute, which hands the result to the callback.
 */
package com.telvovex.sdk.config;

import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.config.callback.ConfigCallback;
import com.telvovex.sdk.config.entity.NoxConfigEntity;

/**
 * The SDK's settings for this app, from the vendor's config server.
 */
public class ConfigContext extends SdkContext {

    public ConfigContext(SdkContext parent) {
        super(parent);
    }

    public void findSdkConfig(ConfigCallback callback) {
        // The task needs no input value, so null is passed; the app id is read from the context
        // inside the task.
        execute(sdkConfigTask(this), null, callback);
    }

    public static NetworkTask<KSBaseEntity, NoxConfigEntity> sdkConfigTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, NoxConfigEntity>(ConfigContext.class, "sdkConfigTask", context) {
            @Override
            protected Response<NoxConfigEntity> request(KSBaseEntity value) {
                Response<KSCommonEntity> answer = NoxServer.getInstance().sdkConfig(context.getAppId());
                // Any non-zero code counts as failure; code, message and description are carried
                // over unchanged, so the callback sees the server's own error.
                if (answer.getCode() != 0) {
                    return Response.fail(answer.getCode(), answer.getMessage(), answer.getDescription());
                }
                // The first entry of the answer's data holds the settings; its servicePhone and
                // notice params are cast to String and copied into a fresh entity.
                KSCommonEntity params = answer.getData().get(0);
                NoxConfigEntity config = new NoxConfigEntity();
                config.setServicePhone((String) params.getParams("servicePhone"));
                config.setNotice((String) params.getParams("notice"));
                return Response.ok(config);
            }
        };
    }
}
