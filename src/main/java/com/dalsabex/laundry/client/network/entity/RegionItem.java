/*
 * Id and name pair with read-only getters, extended by region types such as Province.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 省或市
 */
public class RegionItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
