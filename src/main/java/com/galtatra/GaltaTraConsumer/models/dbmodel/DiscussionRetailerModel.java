package com.galtatra.GaltaTraConsumer.models.dbmodel;

import java.io.Serializable;

/**
 * A retailer taking part in discussions, as stored in the local database.
 */
public class DiscussionRetailerModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String retailerId, retailerName, retailerMailId, retailerMobile;

    public DiscussionRetailerModel(String retailerId, String retailerName, String retailerMailId, String retailerMobile) {
        this.retailerId = retailerId;
        this.retailerName = retailerName;
        this.retailerMailId = retailerMailId;
        this.retailerMobile = retailerMobile;
    }

    public String getRetailerId() {
        return retailerId;
    }

    /**
     * The retailer's shop name.
     */
    public String getRetailerName() {
        return retailerName;
    }

    public String getRetailerMailId() {
        return retailerMailId;
    }

    /**
     * The retailer's mobile number, as given to the constructor's retailerMobile.
     */
    public String getRetailerPhone() {
        return retailerMobile;
    }
}
