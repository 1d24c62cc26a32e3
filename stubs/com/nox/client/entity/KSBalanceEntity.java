package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSBalanceEntity: the coin balance. Plain data, called members only.
 */
public class KSBalanceEntity extends KSBaseEntity {
    private Long balanceCoin;

    public Long getBalanceCoin() {
        return balanceCoin;
    }

    public void setBalanceCoin(Long balanceCoin) {
        this.balanceCoin = balanceCoin;
    }
}
