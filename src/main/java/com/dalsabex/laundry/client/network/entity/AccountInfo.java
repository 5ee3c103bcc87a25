package com.dalsabex.laundry.client.network.entity;

/**
 * 商家详情接口的数据
 */
public class AccountInfo extends ShopDetail {
}
