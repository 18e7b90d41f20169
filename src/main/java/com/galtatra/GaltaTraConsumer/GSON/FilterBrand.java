/*
 * Immutable value for one brand: the constructor sets all seven strings once, and only the id and
 * the brand name can be read back.
 */
package com.galtatra.GaltaTraConsumer.GSON;

/**
 * A brand of the filter panel, as the brand list answer gives it.
 */
public class FilterBrand {

    private final String id;
    private final String lastModifiedDate;
    private final String brandName;
    private final String catId;
    private final String imageUrl;
    private final String guidedTourUrls;
    private final String advUrls;

    /**
     * Stores each argument as given, with no parsing or null checks, so the date and URL fields
     * stay raw strings.
     */
    public FilterBrand(String id, String lastModifiedDate, String brandName, String catId, String imageUrl,
                       String guidedTourUrls, String advUrls) {
        this.id = id;
        this.lastModifiedDate = lastModifiedDate;
        this.brandName = brandName;
        this.catId = catId;
        this.imageUrl = imageUrl;
        this.guidedTourUrls = guidedTourUrls;
        this.advUrls = advUrls;
    }

    public String getId() {
        return id;
    }

    public String getBrandName() {
        return brandName;
    }
}
