/*
 * Packs a retailer's four strings into a Parcel so it can travel inside a ProductModel or between
 * screens. writeToParcel and the Parcel constructor use the same order: id, shop name, address,
 * mobile.
 */
package com.galtatra.GaltaTraConsumer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A retailer that can be asked about a product: its id, shop name, address and phone number.
 */
public class RetailerModel implements Parcelable {

    private String id;
    private String shopName;
    private String address;
    private String mobile;

    public RetailerModel() {
    }

    /**
     * Reads must match writeToParcel field for field. Reordering either side alone swaps values;
     * for example, the address would then be read as the shop name.
     */
    protected RetailerModel(Parcel in) {
        id = in.readString();
        shopName = in.readString();
        address = in.readString();
        mobile = in.readString();
    }

    /**
     * ProductModel's Parcel constructor uses this creator to rebuild its list of retailers.
     */
    public static final Creator<RetailerModel> CREATOR = new Creator<RetailerModel>() {
        @Override
        public RetailerModel createFromParcel(Parcel in) {
            return new RetailerModel(in);
        }

        @Override
        public RetailerModel[] newArray(int size) {
            return new RetailerModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(shopName);
        dest.writeString(address);
        dest.writeString(mobile);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
