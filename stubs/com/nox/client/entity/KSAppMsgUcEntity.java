package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppMsgUcEntity: the unread message count of one business type. Plain data, called members only.
 */
public class KSAppMsgUcEntity extends KSBaseEntity {
    private Integer businessType;
    private Integer msgCount;

    public Integer getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
    }

    public Integer getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(Integer msgCount) {
        this.msgCount = msgCount;
    }
}
