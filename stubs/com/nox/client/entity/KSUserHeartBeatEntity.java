package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSUserHeartBeatEntity: the heartbeat of a signed-in user. Plain data, called members only.
 */
public class KSUserHeartBeatEntity extends KSBaseEntity {
    private String uid;
    private String accessToken;
    private String appId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
