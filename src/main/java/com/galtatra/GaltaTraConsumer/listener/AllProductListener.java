/*
 * Callbacks for a product-list request: success passes a String message, failure an ErrorModel,
 * and there is no start hook.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class AllProductListener {

    public abstract void onProductListSuccess(String message);

    public abstract void onProductListFailure(ErrorModel errorModel);
}
