package com.galtatra.GaltaTraConsumer.models;

/**
 * One row of the chat board: the customer's question about a product, or a retailer it goes to.
 */
public class ChatBoardModel {

    private final String chatContent;
    private final boolean isCustomer;
    private final ProductModel productModel;
    private final RetailerModel retailerModel;

    public ChatBoardModel(String chatContent, boolean isCustomer, ProductModel productModel, RetailerModel retailerModel) {
        this.chatContent = chatContent;
        this.isCustomer = isCustomer;
        this.productModel = productModel;
        this.retailerModel = retailerModel;
    }

    public String getChatContent() {
        return chatContent;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    public ProductModel getProductModel() {
        return productModel;
    }

    public RetailerModel getRetailerModel() {
        return retailerModel;
    }
}
