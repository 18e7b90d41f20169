/*
 * Holds one retailer's entry within a discussion: the retailer and discussion ids, a count, and a
 * seen value read against InboxTask.NOT_SEEN. DiscussionModel keeps a list of these, so this class
 * must stay Serializable for a DiscussionModel holding them to serialize.
 */
package com.galtatra.GaltaTraConsumer.models.dbmodel;

import com.galtatra.GaltaTraConsumer.task.InboxTask;

import java.io.Serializable;

public class CTORModel implements Serializable {
    private String crId, retailerId, retailerShopName, discussionId;
    private int count;
    private int seen;

    /**
     * crId and retailerShopName are not set here and stay null until their setters run.
     */
    public CTORModel(String retailerId, String discussionId, int count, int seen) {
        this.retailerId = retailerId;
        this.discussionId = discussionId;
        this.count = count;
        this.seen = seen;
    }

    public String getCrId() {
        return crId;
    }

    public void setCrId(String crId) {
        this.crId = crId;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public String getRetailerShopName() {
        return retailerShopName;
    }

    public void setRetailerShopName(String retailerShopName) {
        this.retailerShopName = retailerShopName;
    }

    /**
     * Any seen value other than InboxTask.NOT_SEEN counts as seen, so only that one value reads as
     * unseen.
     */
    public boolean isSeen() {
        return seen != InboxTask.NOT_SEEN;
    }
}
