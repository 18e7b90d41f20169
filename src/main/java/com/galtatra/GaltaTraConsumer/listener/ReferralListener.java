/*
 * Callbacks for sending a referral: start, success with no data, and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class ReferralListener {
    public abstract void onReferralSendStart();

    public abstract void onReferralSendSuccess();

    public abstract void onReferralSendFailure(ErrorModel errorModel);
}
