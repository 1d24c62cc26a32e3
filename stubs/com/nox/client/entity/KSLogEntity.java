package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSLogEntity: the answer of a log upload. Plain data, called members only.
 */
public class KSLogEntity extends KSBaseEntity {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
