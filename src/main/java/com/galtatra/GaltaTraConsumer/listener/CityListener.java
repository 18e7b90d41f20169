/*
 * Callbacks for fetching cities: a start hook, success with the CityModel list, and failure with
 * an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.CityModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;

import java.util.List;

public abstract class CityListener {

    public abstract void onCityFetchedStart();

    public abstract void onCityFetchSuccess(List<CityModel> cityModels);

    public abstract void onCityFetchFailure(ErrorModel errorModel);
}
