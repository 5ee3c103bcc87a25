/*
 * A membership card that can travel in an Intent or Bundle. writeToParcel writes the seven strings
 * in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR calls
 * that constructor. The no-argument constructor leaves every field null.
 */
package com.dalsabex.laundry.client.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员卡
 */
public class MemberEntities implements Parcelable {
    private String memberId;
    private String cardType;
    private String state;
    private String cardManager;
    private String cardNumber;
    private String cardDiscount;
    private String cardSum;

    public MemberEntities() {
    }

    /**
     * The read order must match writeToParcel exactly. A new field has to go in at the same place
     * in both methods, or every field after it shifts by one. writeString and readString carry
     * null through.
     */
    protected MemberEntities(Parcel in) {
        memberId = in.readString();
        cardType = in.readString();
        state = in.readString();
        cardManager = in.readString();
        cardNumber = in.readString();
        cardDiscount = in.readString();
        cardSum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(cardType);
        dest.writeString(state);
        dest.writeString(cardManager);
        dest.writeString(cardNumber);
        dest.writeString(cardDiscount);
        dest.writeString(cardSum);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR, so it must stay public, static and named this
     * way.
     */
    public static final Creator<MemberEntities> CREATOR = new Creator<MemberEntities>() {
        @Override
        public MemberEntities createFromParcel(Parcel in) {
            return new MemberEntities(in);
        }

        @Override
        public MemberEntities[] newArray(int size) {
            // Used when an array of cards is read from a Parcel.
            return new MemberEntities[size];
        }
    };

    public String getMemberId() {
        return memberId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getState() {
        return state;
    }

    public String getCardManager() {
        return cardManager;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardDiscount() {
        return cardDiscount;
    }

    public String getCardSum() {
        return cardSum;
    }
}
