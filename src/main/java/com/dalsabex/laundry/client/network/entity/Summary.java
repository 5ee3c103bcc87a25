/*
 * User data for the personal centre. Every value, counts and balance included, is a String, so
 * nothing here parses or formats numbers. The inviteCode fills the personal tab's invite-code row
 * once the user is logged in.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 个人中心的用户信息
 */
public class Summary {
    private String name;
    private String integral;
    private String orderCount;
    private String cardCount;
    private String balance;
    private String inviteCode;

    public String getName() {
        return name;
    }

    public String getIntegral() {
        return integral;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public String getCardCount() {
        return cardCount;
    }

    public String getBalance() {
        return balance;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
