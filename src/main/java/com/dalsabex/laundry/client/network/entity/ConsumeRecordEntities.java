/*
 * One page of cash-back records, with the page count and the totals sent alongside. It has getters
 * only and no setters, so its fields come from the answer alone.
 */
package com.dalsabex.laundry.client.network.entity;

import java.util.List;

/**
 * 返现记录的一页
 */
public class ConsumeRecordEntities {
    /**
     * totalFee and personalNumber are strings as sent; nothing here parses them or adds them up.
     */
    private String totalFee;
    private String personalNumber;
    /**
     * 总页数
     */
    private int count;
    /**
     * Holds as many records as the answer sends for this page.
     */
    private List<ConsumeRecord> records;

    public String getTotalFee() {
        return totalFee;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public int getCount() {
        return count;
    }

    public List<ConsumeRecord> getRecords() {
        return records;
    }

    /**
     * 返现记录
     */
    public static class ConsumeRecord {
        private String username;
        private String time;
        private String cash;

        public String getUsername() {
            return username;
        }

        public String getTime() {
            return time;
        }

        public String getCash() {
            return cash;
        }
    }
}
