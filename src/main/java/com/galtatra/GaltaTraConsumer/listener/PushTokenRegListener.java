/*
 * Push-token registration callbacks as an interface: start, success without data, and failure with
 * an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public interface PushTokenRegListener {
    void onPushTokenRegStart();
    void onPushTokenRegSuccess();
    void onPushTokenRegFailure(ErrorModel errorModel);
}
