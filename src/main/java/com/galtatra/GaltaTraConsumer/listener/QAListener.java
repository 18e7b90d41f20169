/*
 * Callbacks for fetching QAModel entries: start, success with the fetched list, and failure with
 * an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;

import java.util.List;

public abstract class QAListener {
    public abstract void onQAFetchStart();

    public abstract void onQAFetchSuccess(List<QAModel> qaModels);

    public abstract void onQAFetchFailure(ErrorModel errorModel);
}
