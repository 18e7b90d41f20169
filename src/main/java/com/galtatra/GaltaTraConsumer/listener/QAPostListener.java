/*
 * Callbacks for posting a QA entry: start, success with no data, and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class QAPostListener {
    public abstract void onQAPostStart();

    public abstract void onQAPostSuccess();

    public abstract void onQAPostFailure(ErrorModel errorModel);
}
