/*
 * Gives the user center its campaign list and opens a campaign: each public method builds a
 * NetworkTask from a static factory and hands it, with its input and callback, to the inherited
 * execute. openActiveAd chains a server call and, on success, a web panel.
 */
package com.telvovex.sdk.payment;

import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.payment.callback.AdCallback;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ActivityUtils;

/**
 * The advertisements (active campaigns) that the user center shows, and opening one. Every call
 * carries the user's token, so each runs as a network task
 * through the session.
 */
public class AdvertisementContext extends SdkContext {

    public AdvertisementContext(SdkContext parent) {
        super(parent);
    }

    public void loadAppActiveUcAdList(AdCallback callback) {
        // The list request needs no input, so null is passed; the token is added inside the task.
        execute(adListTask(this), null, callback);
    }

    /**
     * Tells the server, then shows the ad's page in the activity that hosts the SDK's pages.
     */
    public void openActiveAd(final KSAppActiveUcAdEntity ad) {
        execute(openAdTask(this), ad, new AdCallback() {
            @Override
            public void finish(ResponseHolder<KSAppActiveUcAdEntity> response) {
                // The panel opens only on code 0 and only when the current activity is a
                // NoxActivity; in any other case the answer is dropped without notice.
                if (response.getCode() == 0 && ActivityUtils.getActivity() instanceof NoxActivity) {
                    // URL and title come from the ad given to openActiveAd, not from the response,
                    // so the server's answer only decides whether the panel opens.
                    ShareWebPanel.create((NoxActivity) ActivityUtils.getActivity()).showNewView(getUser(), ad.getAdUrl(), ad.getAdTitle());
                }
            }
        });
    }

    // ---- network tasks (static factories, so the session can retry them) ----

    public static NetworkTask<KSBaseEntity, KSAppActiveUcAdEntity> adListTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSAppActiveUcAdEntity>(AdvertisementContext.class, "adListTask", context) {
            @Override
            protected Response<KSAppActiveUcAdEntity> request(KSBaseEntity value) {
                // getAccessToken is read when the request runs, not when the task is built.
                return NoxServer.getInstance().activeAds(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSAppActiveUcAdEntity, KSAppActiveUcAdEntity> openAdTask(SdkContext context) {
        return new NetworkTask<KSAppActiveUcAdEntity, KSAppActiveUcAdEntity>(AdvertisementContext.class, "openAdTask", context) {
            @Override
            protected Response<KSAppActiveUcAdEntity> request(KSAppActiveUcAdEntity value) {
                // Only the token and the ad's id are sent.
                return NoxServer.getInstance().openAd(getAccessToken(), value.getAdId());
            }
        };
    }
}
