/*
 * Mutable holder of two server settings, filled by setters after the config request; either field
 * stays null until set.
 */
package com.telvovex.sdk.config.entity;

import com.nox.client.entity.KSBaseEntity;

/**
 * The SDK's settings for this app, as the vendor's config server gives them.
 */
public class NoxConfigEntity extends KSBaseEntity {
    private String servicePhone;
    private String notice;

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
