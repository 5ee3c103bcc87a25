/*
 * One review of a shop: the user's name, time, grade and text, and the shop's reply. Every field,
 * grade included, is a string as sent.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 商家的一条评价
 */
public class EvaluationEntities {
    private String username;
    private String time;
    /**
     * A string, so it must be parsed before it is used as a number.
     */
    private String grade;
    private String userContent;
    private String merchantContent;

    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public String getGrade() {
        return grade;
    }

    public String getUserContent() {
        return userContent;
    }

    public String getMerchantContent() {
        return merchantContent;
    }
}
