/*
 * Wraps the single data string of an answer; nothing here parses or checks it.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 支付宝的订单串
 */
public class DataResponse {
    private String data;

    public String getData() {
        return data;
    }
}
