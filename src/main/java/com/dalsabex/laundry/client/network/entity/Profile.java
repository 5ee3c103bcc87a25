/*
 * Order detail response that keeps every field of MyOrderInfoEntities.OrderInfo and adds a
 * Schedule list and an image list. Neither list is set here, so each stays null unless parsing
 * fills it.
 */
package com.dalsabex.laundry.client.network.entity;

import java.util.List;

/**
 * 订单详情：订单、进度和图片
 */
public class Profile extends MyOrderInfoEntities.OrderInfo {
    private List<Schedule> schedules;
    /**
     * OrderDetailFragment copies this list into the grid it binds, and passes that copy on to
     * BigImageActivity.
     */
    private List<String> images;

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * 订单进度，最新的在前
     */
    public static class Schedule {
        private String status;
        private String reason;

        public String getStatus() {
            return status;
        }

        public String getReason() {
            return reason;
        }
    }
}
