package com.dalsabex.laundry.client.network.entity;

/**
 * 商家搜索结果，即商家列表的商家
 */
public class Banner extends Notice {
}
