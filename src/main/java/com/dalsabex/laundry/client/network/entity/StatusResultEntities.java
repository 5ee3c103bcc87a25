/*
 * One result type shared by several operations, each of which reads only its own field: state,
 * status or the string code. Any field a reply omits keeps its default of 0 or null.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 操作结果
 */
public class StatusResultEntities {
    /**
     * 修改地址：0 为成功
     */
    private int state;
    /**
     * 支付确认：1 为已支付
     */
    private int status;
    /**
     * 余额支付："0" 为成功
     */
    private String code;

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
