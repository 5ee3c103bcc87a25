/*
 * Store detail response that adds to Notice's fields a comment count, a collect flag, a phone
 * number and services grouped by type. Each ItemTypeGroup names one type and holds its ServiceItem
 * rows. StoreDetailAdapter binds one group per row and gives that group's services to a nested
 * list.
 */
package com.dalsabex.laundry.client.network.entity;

import java.util.List;

/**
 * 商家详情
 */
public class ShopDetail extends Notice {
    /**
     * Kept as a String, so nothing in this class parses it as a number.
     */
    private String commentCount;
    private int collectStatus;
    private String tel;
    /**
     * The list order is the row order in StoreDetailAdapter. Each group's services fill the inner
     * list of that row.
     */
    private List<ItemTypeGroup> serviceGroups;

    public String getCommentCount() {
        return commentCount;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public String getTel() {
        return tel;
    }

    public List<ItemTypeGroup> getServiceGroups() {
        return serviceGroups;
    }

    /**
     * 服务类别
     */
    public static class ItemTypeGroup {
        private String typeName;
        private List<ServiceItem> services;

        public String getTypeName() {
            return typeName;
        }

        public List<ServiceItem> getServices() {
            return services;
        }

        /**
         * 服务项目
         */
        public static class ServiceItem {
            private String name;
            private String price;
            private String days;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getDays() {
                return days;
            }
        }
    }
}
