package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSQrEntity: the QR download activity. Plain data, called members only.
 */
public class KSQrEntity extends KSBaseEntity {
    private String qrTitle;

    public String getQrTitle() {
        return qrTitle;
    }

    public void setQrTitle(String qrTitle) {
        this.qrTitle = qrTitle;
    }
}
