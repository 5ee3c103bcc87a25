/*
 * One city from the list answer. ChangeCityActivity returns name and province from it and groups
 * its rows by the pinyin value.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 可选的城市
 */
public class CityEntities {
    private String name;
    private String province;
    /**
     * 拼音，首字母为索引
     */
    private String pinyin;

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getPinyin() {
        return pinyin;
    }
}
