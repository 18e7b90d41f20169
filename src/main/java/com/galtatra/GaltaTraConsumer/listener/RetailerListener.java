/*
 * Callbacks for fetching retailers: start, success with the RetailerModel list, and failure with
 * an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;

import java.util.List;

public abstract class RetailerListener {
    public abstract void onRetailerFetchStart();

    public abstract void onRetailerFetchSuccess(List<RetailerModel> retailerModels);

    public abstract void onRetailerFetchFailure(ErrorModel errorModel);
}
