/*
 * Base answer carrying retCode and message. Competition extends it with a token, while
 * OrderSubmitEntities declares its own retCode.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 整个响应：retCode 为 0 时成功，否则 message 为原因
 */
public class DetailInfo {
    private int retCode;
    private String message;

    public int getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }
}
