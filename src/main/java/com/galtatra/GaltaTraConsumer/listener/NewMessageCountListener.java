/*
 * Callbacks with generic names for a new-message count request: onStart, onSuccess with a String
 * message, and onFailure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class NewMessageCountListener {

    public abstract void onStart();

    public abstract void onSuccess(String message);

    public abstract void onFailure(ErrorModel errorModel);
}
