package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSMyOrderEntity: one order of the user. Plain data, called members only.
 */
public class KSMyOrderEntity extends KSBaseEntity {
    private String orderId;
    private String productName;
    private Long orderCoin;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Long getOrderCoin() {
        return orderCoin;
    }

    public void setOrderCoin(Long orderCoin) {
        this.orderCoin = orderCoin;
    }
}
