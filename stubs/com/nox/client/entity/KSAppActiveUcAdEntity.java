package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppActiveUcAdEntity: an advertisement of the user center. Plain data, called members only.
 */
public class KSAppActiveUcAdEntity extends KSBaseEntity {
    private String adId;
    private String adTitle;
    private String adUrl;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
