/*
 * Callbacks for fetching the locations of a city: start, success with a LocationModel list, and
 * failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LocationModel;

import java.util.List;

public abstract class CityLocationListener {

    public abstract void onCityLocationFetchStart();

    public abstract void onCityLocationFetchSuccess(List<LocationModel> cityLocationModelList);

    public abstract void onCityLocationFetchFailure(ErrorModel errorModel);
}
