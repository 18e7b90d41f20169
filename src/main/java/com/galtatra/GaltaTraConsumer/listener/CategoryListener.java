/*
 * Callbacks for fetching categories: a start hook, a success hook that hands over the fetched
 * CategoryModel list, and a failure hook with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.CategoryModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;

import java.util.List;

public abstract class CategoryListener {
    public abstract void onCategoryFetchStart();

    public abstract void onCategoryFetchSuccess(List<CategoryModel> categoryModels);

    public abstract void onCategoryFetchFailure(ErrorModel errorModel);
}
