/*
 * Login answer: the retCode and message of DetailInfo plus the token.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 登录的响应
 */
public class Competition extends DetailInfo {
    private String token;

    public String getToken() {
        return token;
    }
}
