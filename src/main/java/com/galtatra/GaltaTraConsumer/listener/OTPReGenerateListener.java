/*
 * Callbacks for requesting a new OTP: start, success with no data, and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class OTPReGenerateListener {

    public abstract void onOTPGenerateStart();

    public abstract void onOTPGenerateSuccess();

    public abstract void onOTPGenerateFailure(ErrorModel errorModel);
}
