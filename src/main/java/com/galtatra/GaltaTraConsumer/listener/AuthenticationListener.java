/*
 * Callbacks around authentication: a start hook, a success hook with no data, and a failure hook
 * carrying an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class AuthenticationListener {

    public abstract void onAuthenticationStart();

    public abstract void onAuthenticationSuccess();

    public abstract void onAuthenticationFailure(ErrorModel errorModel);
}
