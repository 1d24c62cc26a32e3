package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSUserCheckEntity: the answer of a user check. Plain data, called members only.
 */
public class KSUserCheckEntity extends KSBaseEntity {
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
