/*
 * Callbacks around registration: start, success with no data, and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class RegistrationListener {

    public abstract void onRegistrationStart();

    public abstract void onRegistrationSuccess();

    public abstract void onRegistrationFailure(ErrorModel errorModel);
}
