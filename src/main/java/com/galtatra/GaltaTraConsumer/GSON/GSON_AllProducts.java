/*
 * Target type for Gson, one page of products plus the page count, filled by reflection into
 * private fields that have no setters, so each field name must equal its JSON key exactly.
 */
package com.galtatra.GaltaTraConsumer.GSON;

import java.util.List;

/**
 * One page of a product list answer, as Gson reads it: the products and the page's totals.
 */
public class GSON_AllProducts {

    /**
     * Stays null when the answer has no content key, so readers get null rather than an empty
     * list.
     */
    private List<Content> content;
    private Page page;

    public List<Content> getContent() {
        return content;
    }

    public Page getPage() {
        return page;
    }

    public static class Content {
        private String id;
        private String productName;
        private String thumbnailurl;
        private String catId;
        private String price;
        private List<String> productImageUrls;
        /**
         * A missing key leaves 0 here, unlike the string fields, which stay null.
         */
        private int noOfRetailers;
        private String brandName;

        public String getId() {
            return id;
        }

        public String getProductName() {
            return productName;
        }

        public String getThumbnailurl() {
            return thumbnailurl;
        }

        public String getCatId() {
            return catId;
        }

        public String getPrice() {
            return price;
        }

        public List<String> getProductImageUrls() {
            return productImageUrls;
        }

        public int getNoOfRetailers() {
            return noOfRetailers;
        }

        public String getBrandName() {
            return brandName;
        }
    }

    /**
     * Only the total page count is read from the page object; Gson skips any other keys in it.
     */
    public static class Page {
        private int totalPages;

        public int getTotalPages() {
            return totalPages;
        }
    }
}
