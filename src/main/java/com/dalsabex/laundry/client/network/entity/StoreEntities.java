package com.dalsabex.laundry.client.network.entity;

/**
 * 收藏的商家
 */
public class StoreEntities extends Notice {
    /**
     * 是否选中，只在本地使用
     */
    public boolean selected;
}
