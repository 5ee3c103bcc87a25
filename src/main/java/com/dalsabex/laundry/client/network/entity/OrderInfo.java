/*
 * The order shown on the payment page: the total, the member discount, the points and the money
 * they cover, the cash-back balance and the user's cards. Money fields are doubles, so sums of
 * them can show binary rounding. integral is a string, while integralCash is a double.
 */
package com.dalsabex.laundry.client.network.entity;

import java.util.List;

/**
 * 支付订单页的订单
 */
public class OrderInfo {
    private String orderId;
    /**
     * A double, so money compared or added here can be slightly off in the last decimals.
     */
    private double totalPrice;
    /**
     * 会员折扣，7为七折
     */
    private int discount;
    /**
     * 可用积分
     */
    private String integral;
    /**
     * 积分可抵用的金额
     */
    private double integralCash;
    /**
     * 返现余额
     */
    private double balance;
    /**
     * The user's cards offered for this payment; their discount is a string, unlike the int
     * discount of the order.
     */
    private List<Card> cards;

    public String getOrderId() {
        return orderId;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public String getIntegral() {
        return integral;
    }

    public double getIntegralCash() {
        return integralCash;
    }

    public double getBalance() {
        return balance;
    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * 用户的平台会员卡
     */
    public static class Card {
        private String cardId;
        private String cardType;
        private String discount;
        /**
         * Card balance as a double, separate from the order's cash-back balance.
         */
        private double balance;

        public String getCardId() {
            return cardId;
        }

        public String getCardType() {
            return cardType;
        }

        public String getDiscount() {
            return discount;
        }

        public double getBalance() {
            return balance;
        }
    }
}
