/*
 * Carries what a web page panel needs through plain getters and setters; params has only a getter.
 */
package com.telvovex.sdk.share.ui.model;

import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * What a web page shows: its URL, the user whose token goes into its cookies, and parameters
 * that go into the app host's cookie.
 */
public class WebPageInfo {
    private String url;
    private KSUserEntity user;
    private KSCommonEntity params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }

    public KSCommonEntity getParams() {
        return params;
    }
}
