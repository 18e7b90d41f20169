/*
 * Callbacks for a filtered product request, with the same two hooks as AllProductListener: success
 * with a String message, failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class FilterProductListener {

    public abstract void onProductListSuccess(String message);

    public abstract void onProductListFailure(ErrorModel errorModel);
}
