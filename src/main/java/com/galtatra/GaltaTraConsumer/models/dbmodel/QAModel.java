/*
 * Holds one QA message in a discussion between a retailer and a consumer. It carries ids for the
 * message, retailer, consumer, discussion, product and previous message, plus text, sender,
 * timestamp and a buy-now marker. The single constructor sets everything. retailerName is final
 * with no setter, while every other field can be changed afterwards. isCustomer tells the two
 * sides apart by comparing user with QATask.USER. Unlike the discussion models, this class is not
 * Serializable.
 */
package com.galtatra.GaltaTraConsumer.models.dbmodel;

import com.galtatra.GaltaTraConsumer.task.QATask;

public class QAModel {
    private String qaId, retailerId, consumerId, discussionId, productId, productCategory, prevMessageId, qaText, user, qaProductType;
    /**
     * Final, so the value the constructor receives is the one it keeps for the object's lifetime.
     */
    private final String retailerName;
    private long qaUpdateTimeStamp;
    /**
     * The only constructor assigns buyNow over this initial value, so "0" never survives
     * construction and a null argument leaves null here.
     */
    private String isBuyNow = "0";

    /**
     * The discussionProductType argument ends up in qaProductType, and buyNow ends up in isBuyNow.
     * Match arguments by position, not by field name.
     */
    public QAModel(String qaId, String retailerId, String consumerId, String discussionId, String productId, String productCategory,
                   String discussionProductType, String prevMessageId, String qaText, String user, long qaUpdateTimeStamp, String retailerName, String buyNow) {

        // No argument is validated, so null or empty ids and texts are stored exactly as passed.
        this.qaId = qaId;
        this.retailerId = retailerId;
        this.consumerId = consumerId;
        this.discussionId = discussionId;
        this.productId = productId;
        this.productCategory = productCategory;
        this.prevMessageId = prevMessageId;
        this.qaText = qaText;
        this.qaUpdateTimeStamp = qaUpdateTimeStamp;
        this.user = user;
        this.retailerName = retailerName;
        this.qaProductType = discussionProductType;
        this.isBuyNow = buyNow;
    }

    public String getQaProductType() {
        return qaProductType;
    }

    public void setQaProductType(String qaProductType) {
        this.qaProductType = qaProductType;
    }

    public String getIsBuyNow() {
        return isBuyNow;
    }

    public void setIsBuyNow(String isBuyNow) {
        this.isBuyNow = isBuyNow;
    }

    public String getQaId() {
        return qaId;
    }

    public void setQaId(String qaId) {
        this.qaId = qaId;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getPrevMessageId() {
        return prevMessageId;
    }

    public void setPrevMessageId(String prevMessageId) {
        this.prevMessageId = prevMessageId;
    }

    public String getQaText() {
        return qaText;
    }

    public void setQaText(String qaText) {
        this.qaText = qaText;
    }

    public long getQaUpdateTimeStamp() {
        return qaUpdateTimeStamp;
    }

    public void setQaUpdateTimeStamp(long qaUpdateTimeStamp) {
        this.qaUpdateTimeStamp = qaUpdateTimeStamp;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * A user of QATask.USER, compared case-insensitively, marks the customer side. A null user
     * throws a NullPointerException here.
     */
    public boolean isCustomer() {
        return user.equalsIgnoreCase(QATask.USER);
    }

    public String getRetailerName() {
        return retailerName;
    }
}
