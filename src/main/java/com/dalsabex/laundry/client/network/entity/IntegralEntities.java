/*
 * One page of points records plus the page count; each record tells through state whether the
 * points were spent.
 */
package com.dalsabex.laundry.client.network.entity;

import java.util.List;

/**
 * 积分记录的一页
 */
public class IntegralEntities {
    /**
     * 总页数
     */
    private int count;
    private List<IntegralRecord> records;

    public int getCount() {
        return count;
    }

    public List<IntegralRecord> getRecords() {
        return records;
    }

    /**
     * 积分记录
     */
    public static class IntegralRecord {
        private String info;
        private String time;
        /**
         * Points are a string as sent; whether they are added or taken away depends on state, not
         * on a sign.
         */
        private String integral;
        /**
         * "0" 为支出
         */
        private String state;

        public String getInfo() {
            return info;
        }

        public String getTime() {
            return time;
        }

        public String getIntegral() {
            return integral;
        }

        public String getState() {
            return state;
        }
    }
}
