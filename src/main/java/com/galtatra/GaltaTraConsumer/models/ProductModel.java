/*
 * Carries one product between screens as a Parcelable. writeToParcel flattens all eleven fields in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The nested retailers are rebuilt through RetailerModel's own CREATOR. The no-argument
 * constructor and the setters build a fresh instance from server data.
 */
package com.galtatra.GaltaTraConsumer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A product, or a category standing in for one: productType "product" opens the product's details,
 * "sub_category" a category's product list.
 */
public class ProductModel implements Parcelable {

    private String productId;
    private String productName;
    private String productType;
    private String productTypeName;
    private String thumbImage;
    private String categoryId;
    private String productPrice;
    private List<String> productImageUrl;
    /**
     * Kept apart from retailerModels and parcelled on its own, so nothing here makes it equal that
     * list's size.
     */
    private int retailerCount;
    private String brandName;
    private List<RetailerModel> retailerModels;

    public ProductModel() {
    }

    /**
     * Each read must mirror writeToParcel in type and order. Adding, dropping or reordering a
     * field on only one side shifts every later value, so both methods must change together.
     */
    protected ProductModel(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        productType = in.readString();
        productTypeName = in.readString();
        thumbImage = in.readString();
        categoryId = in.readString();
        productPrice = in.readString();
        // A list written as null comes back as null here, not as an empty list, because Parcel
        // marks a null list with a length of -1.
        productImageUrl = in.createStringArrayList();
        retailerCount = in.readInt();
        brandName = in.readString();
        // The retailers are rebuilt with RetailerModel.CREATOR, so their layout is whatever
        // RetailerModel writes. A null list again reads back as null.
        retailerModels = in.createTypedArrayList(RetailerModel.CREATOR);
    }

    /**
     * Android uses this creator to rebuild a ProductModel from a Parcel, for instance one passed
     * as an Intent extra, and to size arrays of them.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(productType);
        dest.writeString(productTypeName);
        dest.writeString(thumbImage);
        dest.writeString(categoryId);
        dest.writeString(productPrice);
        dest.writeStringList(productImageUrl);
        dest.writeInt(retailerCount);
        dest.writeString(brandName);
        dest.writeTypedList(retailerModels);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductImageUrl(List<String> productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public int getRetailerCount() {
        return retailerCount;
    }

    public void setRetailerCount(int retailerCount) {
        this.retailerCount = retailerCount;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public List<RetailerModel> getRetailerModels() {
        return retailerModels;
    }

    public void setRetailerModels(List<RetailerModel> retailerModels) {
        this.retailerModels = retailerModels;
    }
}
