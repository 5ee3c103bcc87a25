package com.dalsabex.laundry.client.network.entity;

/**
 * 省份
 */
public class Province extends RegionItem {
}
