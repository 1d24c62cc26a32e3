package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppMsgEntity: a message to the user. Plain data, called members only.
 */
public class KSAppMsgEntity extends KSBaseEntity {
    private String msgId;
    private String msgActTitle;
    private String msgUrl;
    private Integer readStatus;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgActTitle() {
        return msgActTitle;
    }

    public void setMsgActTitle(String msgActTitle) {
        this.msgActTitle = msgActTitle;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }
}
