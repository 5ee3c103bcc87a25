/*
 * Read-only holder of a numeric retCode, a merchantId and a state. It has no setters and no
 * constructor, so its fields are filled only by reflective parsing.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 城市的推广商家，retCode 为 0 时有
 */
public class PayStatusEntities {
    private int retCode;
    private String merchantId;
    private String state;

    public int getRetCode() {
        return retCode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getState() {
        return state;
    }
}
