package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppUserExclusiveLogEntity: one deal of an exclusive-coin balance. Plain data, called members only.
 */
public class KSAppUserExclusiveLogEntity extends KSBaseEntity {
    private String exKey;
    private Long coin;
    private String remark;

    public String getExKey() {
        return exKey;
    }

    public void setExKey(String exKey) {
        this.exKey = exKey;
    }

    public Long getCoin() {
        return coin;
    }

    public void setCoin(Long coin) {
        this.coin = coin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
