/*
 * One page of the user's orders: the page count and a list of orders. Each order has a status
 * enum, amounts kept as strings, its clothing items and a local selected flag. Gson maps the
 * status code in the answer to OrderStatus through the SerializedName on each constant.
 */
package com.dalsabex.laundry.client.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的订单列表的一页
 */
public class MyOrderInfoEntities {
    /**
     * 总页数
     */
    private int count;
    private List<OrderInfo> orders;

    public int getCount() {
        return count;
    }

    public List<OrderInfo> getOrders() {
        return orders;
    }

    /**
     * 订单状态
     */
    public enum OrderStatus {
        /**
         * Gson matches the text of the JSON value to these names, so "1" gives STORECONFIRMORDER.
         * A code that is not listed, such as 7, matches no constant and leaves orderStatus null.
         */
        @SerializedName("0") DOWNORDER,
        @SerializedName("1") STORECONFIRMORDER,
        @SerializedName("2") TAKEORDER,
        @SerializedName("3") CLEANORDER,
        @SerializedName("4") CLEANORDEREND,
        @SerializedName("5") DELIVERTHINGEND,
        @SerializedName("6") COMPLETED,
        /**
         * Codes jump from 6 to 11, so ordinal() does not follow the codes; compare with the
         * constants instead.
         */
        @SerializedName("11") STORECANCELORDER,
        @SerializedName("12") USERCANCELORDER
    }

    /**
     * 订单
     */
    public static class OrderInfo {
        private String id;
        private String orderSn;
        /**
         * Null when the status is missing or unknown, and a switch on a null enum throws
         * NullPointerException.
         */
        private OrderStatus orderStatus;
        private String merchantId;
        private String merchantLogo;
        private String name;
        private String tel;
        private String createTime;
        private String freight;
        private String amount;
        /**
         * amount, payAmount and couponPrice are strings as sent; parse them before doing any
         * arithmetic.
         */
        private String payAmount;
        private String couponPrice;
        private String payState;
        private String evaluate;
        /**
         * The clothing lines of this order; this class does not add them up or check them against
         * amount.
         */
        private List<OrderItem> items;
        /**
         * 是否展开，只在本地使用
         */
        public boolean selected;

        public String getId() {
            return id;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public OrderStatus getOrderStatus() {
            return orderStatus;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getMerchantLogo() {
            return merchantLogo;
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getFreight() {
            return freight;
        }

        public String getAmount() {
            return amount;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public String getCouponPrice() {
            return couponPrice;
        }

        public String getPayState() {
            return payState;
        }

        public String getEvaluate() {
            return evaluate;
        }

        public List<OrderItem> getItems() {
            return items;
        }

        /**
         * 订单中的衣物
         */
        public static class OrderItem {
            private String name;
            private String image;
            private String price;
            private String number;
            private String special;
            /**
             * The one numeric field of an item; if the answer leaves it out it reads as 0.0.
             */
            private double hedging;

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getPrice() {
                return price;
            }

            public String getNumber() {
                return number;
            }

            public String getSpecial() {
                return special;
            }

            public double getHedging() {
                return hedging;
            }
        }
    }
}
