/*
 * A shop entry from the shop list; Banner extends it and adds nothing. All thirteen fields are
 * strings as sent, coordinates and distance included. Latitude and longitude must be parsed before
 * any distance math, and text that is not a number has to be handled there.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 商家列表的一个商家
 */
public class Notice {
    private String storeId;
    private String storeName;
    private String address;
    private String latitude;
    private String longitude;
    /**
     * status, isPopularize and shopType are kept as raw strings; their values are not checked
     * here.
     */
    private String status;
    private String isPopularize;
    private String imageUrl;
    private String shopType;
    private String freeSendNote;
    private String orderCount;
    /**
     * score and orderCount are strings, so sorting them as text puts "10" before "9".
     */
    private String score;
    private String distance;

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStatus() {
        return status;
    }

    public String getIsPopularize() {
        return isPopularize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShopType() {
        return shopType;
    }

    public String getFreeSendNote() {
        return freeSendNote;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public String getScore() {
        return score;
    }

    public String getDistance() {
        return distance;
    }
}
