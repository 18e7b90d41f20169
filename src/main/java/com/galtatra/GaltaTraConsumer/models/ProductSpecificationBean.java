package com.galtatra.GaltaTraConsumer.models;

/**
 * One row of the specification list: a primary heading, or a secondary name with its details.
 */
public class ProductSpecificationBean {

    private String name;
    private String details;
    private boolean primary;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
