package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppActiveVoucherUserEntity: a voucher the user holds, worth voucherCoin. Plain data, called members only.
 */
public class KSAppActiveVoucherUserEntity extends KSBaseEntity {
    private String voucherKey;
    private String voucherName;
    private Long voucherCoin;

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public Long getVoucherCoin() {
        return voucherCoin;
    }

    public void setVoucherCoin(Long voucherCoin) {
        this.voucherCoin = voucherCoin;
    }
}
