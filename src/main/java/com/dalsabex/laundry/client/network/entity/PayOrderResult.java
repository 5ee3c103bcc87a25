/*
 * Prepay fields from the server for a WeChat payment, all strings and read through getters only.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 微信支付的预支付参数
 */
public class PayOrderResult {
    private String appId;
    private String merchantId;
    private String prepayId;
    private String nonceStr;
    private String timestamp;
    /**
     * Comes from the server with the other fields; nothing here computes or checks it.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
