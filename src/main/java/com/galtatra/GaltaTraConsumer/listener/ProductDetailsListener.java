/*
 * Callbacks for fetching product details: start, success that delivers only a String message
 * rather than a model, and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class ProductDetailsListener {
    public abstract void onProductDetailsFetchStart();

    public abstract void onProductDetailsFetchSuccess(String successMsg);

    public abstract void onProductDetailsFetchFailure(ErrorModel errorModel);
}
