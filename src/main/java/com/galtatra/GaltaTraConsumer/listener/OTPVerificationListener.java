/*
 * Callbacks for verifying an OTP: start, success with no data, and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class OTPVerificationListener {
    public abstract void onOTPVerificationStart();
    public abstract void onOTPVerificationSuccess();
    public abstract void onOTPVerificationFailure(ErrorModel errorModel);
}
