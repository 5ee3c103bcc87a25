/*
 * Adds service to the fields of OftenAddressEntities. Parceling uses only the parent's code, so
 * service is not carried across.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 下单页的默认地址，带商家的服务说明
 */
public class AddressDetailEntities extends OftenAddressEntities {
    private String service;

    public String getService() {
        return service;
    }
}
