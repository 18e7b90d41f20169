package com.galtatra.GaltaTraConsumer.models;

/**
 * A product category as the server lists it.
 */
public class CategoryModel {

    private String id;
    private String name;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
