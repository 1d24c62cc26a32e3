package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSDealLogEntity: one coin deal. Plain data, called members only.
 */
public class KSDealLogEntity extends KSBaseEntity {
    private Long coin;
    private String remark;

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
