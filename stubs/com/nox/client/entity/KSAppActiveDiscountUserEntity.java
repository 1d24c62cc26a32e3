package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppActiveDiscountUserEntity: a discount (coupon) the user holds; discount is the percentage left to pay. Plain data, called members only.
 */
public class KSAppActiveDiscountUserEntity extends KSBaseEntity {
    private String disKey;
    private String disName;
    private Integer discount;

    public String getDisKey() {
        return disKey;
    }

    public void setDisKey(String disKey) {
        this.disKey = disKey;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }
}
