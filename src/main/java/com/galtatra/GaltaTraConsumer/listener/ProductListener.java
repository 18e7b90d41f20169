/*
 * Callbacks for fetching products: start, success with the ProductModel list, and failure with an
 * ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;

import java.util.List;

public abstract class ProductListener {
    public abstract void onProductFetchStart();

    public abstract void onProductFetchSuccess(List<ProductModel> productModels);

    public abstract void onProductFetchFailure(ErrorModel errorModel);
}
