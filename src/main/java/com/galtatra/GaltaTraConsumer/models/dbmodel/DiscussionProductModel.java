package com.galtatra.GaltaTraConsumer.models.dbmodel;

import java.io.Serializable;

/**
 * The product (or sub-category) a discussion is about. Serializable, because it travels inside a
 * serialized DiscussionModel.
 */
public class DiscussionProductModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String productId, categoryName, categoryId, productName, discussionProductType,
            productDescription, productImageUrl;

    /**
     * Arguments are matched by position. InboxTask passes the sub-category name as categoryName
     * and the discussion's "type" ("product", "sub_category", ...) as discussionProductType.
     */
    public DiscussionProductModel(String productId, String categoryName, String categoryId, String productName,
                                  String discussionProductType, String productDescription, String productImageUrl) {
        this.productId = productId;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.productName = productName;
        this.discussionProductType = discussionProductType;
        this.productDescription = productDescription;
        this.productImageUrl = productImageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getProductName() {
        return productName;
    }

    public String getDiscussionProductType() {
        return discussionProductType;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }
}
