/*
 * A saved address that can be parceled between screens; AddressDetailEntities extends it.
 * writeToParcel and the Parcel constructor move the twelve strings in one fixed order, and CREATOR
 * calls that constructor. Subclasses inherit both, so fields added in a subclass are not written,
 * and a copy read back is this class, not the subclass. The no-argument constructor leaves every
 * field null.
 */
package com.dalsabex.laundry.client.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 常用地址
 */
public class OftenAddressEntities implements Parcelable {
    private String addressId;
    private String name;
    private String mobile;
    private String sex;
    /**
     * proId is a string as sent, kept apart from the province name.
     */
    private String proId;
    private String province;
    private String city;
    private String area;
    private String address;
    private String detailAddress;
    /**
     * Coordinates are strings; parse them before building a map position.
     */
    private String latitude;
    private String longitude;

    public OftenAddressEntities() {
    }

    /**
     * The read order must match writeToParcel field for field. Adding a field means adding it at
     * the same place in both, or every later string lands in the wrong field.
     */
    protected OftenAddressEntities(Parcel in) {
        addressId = in.readString();
        name = in.readString();
        mobile = in.readString();
        sex = in.readString();
        proId = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        address = in.readString();
        detailAddress = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressId);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(sex);
        dest.writeString(proId);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeString(detailAddress);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Always builds this base class, even when a subclass instance was written.
     */
    public static final Creator<OftenAddressEntities> CREATOR = new Creator<OftenAddressEntities>() {
        @Override
        public OftenAddressEntities createFromParcel(Parcel in) {
            return new OftenAddressEntities(in);
        }

        @Override
        public OftenAddressEntities[] newArray(int size) {
            // Used when an array of addresses is read from a Parcel.
            return new OftenAddressEntities[size];
        }
    };

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getProId() {
        return proId;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
