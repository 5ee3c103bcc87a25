/*
 * Result of placing an order: retCode and the new orderId. It does not extend DetailInfo, so there
 * is no message.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 下单结果，retCode 为 10 时该店还有未处理的订单
 */
public class OrderSubmitEntities {
    private int retCode;
    private String orderId;

    public int getRetCode() {
        return retCode;
    }

    public String getOrderId() {
        return orderId;
    }
}
