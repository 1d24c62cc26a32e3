package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppUserExclusiveEntity: an exclusive-coin balance. Plain data, called members only.
 */
public class KSAppUserExclusiveEntity extends KSBaseEntity {
    private String exKey;
    private String exName;
    private Long exCoin;

    public String getExKey() {
        return exKey;
    }

    public void setExKey(String exKey) {
        this.exKey = exKey;
    }

    public String getExName() {
        return exName;
    }

    public void setExName(String exName) {
        this.exName = exName;
    }

    public Long getExCoin() {
        return exCoin;
    }

    public void setExCoin(Long exCoin) {
        this.exCoin = exCoin;
    }
}
