package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSQrEntity: the QR download activity. Plain data, called members only.
 */
public class KSQrEntity extends KSBaseEntity {
    private String qrTitle;
    private String qrUrl;

    public String getQrTitle() {
        return qrTitle;
    }

    public void setQrTitle(String qrTitle) {
        this.qrTitle = qrTitle;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }
}
