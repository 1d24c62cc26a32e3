package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's point log: one tracked action with its status and text.
 */
public class KSPointLogEntity extends KSBaseEntity {
    private String action;
    private NoxActionStatus status;
    private String content;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public NoxActionStatus getStatus() {
        return status;
    }

    public void setStatus(NoxActionStatus status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public enum NoxActionStatus {
        SUCCESS,
        FAIL
    }
}
