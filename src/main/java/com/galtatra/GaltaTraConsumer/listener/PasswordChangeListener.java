/*
 * Password-change callbacks declared as an interface rather than an abstract class, so an
 * implementer can still extend another class.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public interface PasswordChangeListener {
    void onPasswordChangeStart();
    void onPasswordChangeSuccess();
    void onPasswordChangeFailure(ErrorModel errorModel);
}
