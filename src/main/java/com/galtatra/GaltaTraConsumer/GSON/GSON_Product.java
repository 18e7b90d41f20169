/*
 * Gson target for one product's details, filled by reflection into private fields that have no
 * setters. The retailer list maps straight onto the app's RetailerModel. The specification nests
 * as named groups, each holding its own name and value pairs.
 */
package com.galtatra.GaltaTraConsumer.GSON;

import com.galtatra.GaltaTraConsumer.models.RetailerModel;

import java.util.List;

/**
 * A product details answer, as Gson reads it, with its retailers and two-level specification.
 */
public class GSON_Product {

    private String id;
    private String productName;
    private String brandName;
    /**
     * Read as a number here, whereas the product list gives price as a string; a missing key
     * leaves 0.0.
     */
    private double price;
    private int noOfRetailers;
    private String productCategoryId;
    private List<String> productImageUrls;
    /**
     * Each element is built as a RetailerModel, so that class's field names must match the
     * retailer keys in the answer.
     */
    private List<RetailerModel> retailerList;
    private List<PrimaryProductSpecification> primaryProductSpecification;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getBrandName() {
        return brandName;
    }

    public double getPrice() {
        return price;
    }

    public int getNoOfRetailers() {
        return noOfRetailers;
    }

    public String getProductCategoryId() {
        return productCategoryId;
    }

    public List<String> getProductImageUrls() {
        return productImageUrls;
    }

    public List<RetailerModel> getRetailerList() {
        return retailerList;
    }

    public List<PrimaryProductSpecification> getPrimaryProductSpecification() {
        return primaryProductSpecification;
    }

    /**
     * A named group whose entries are the secondary name and value pairs below.
     */
    public static class PrimaryProductSpecification {
        private String primaryProductSpecificationName;
        private List<SecondaryProductSpecification> secondaryProductSpecifications;

        public String getPrimaryProductSpecificationName() {
            return primaryProductSpecificationName;
        }

        public List<SecondaryProductSpecification> getSecondaryProductSpecifications() {
            return secondaryProductSpecifications;
        }
    }

    /**
     * One entry of a group; both its name and its value are kept as strings.
     */
    public static class SecondaryProductSpecification {
        private String secondaryProductSpecificationName;
        private String secondaryProductSpecificationValue;

        public String getSecondaryProductSpecificationName() {
            return secondaryProductSpecificationName;
        }

        public String getSecondaryProductSpecificationValue() {
            return secondaryProductSpecificationValue;
        }
    }
}
