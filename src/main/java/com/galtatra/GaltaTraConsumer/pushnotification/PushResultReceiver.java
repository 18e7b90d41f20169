package com.galtatra.GaltaTraConsumer.pushnotification;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the result of the push registration back to the screen that asked for it.
 */
public class PushResultReceiver extends ResultReceiver {

    private PushIntentReceiver receiver;

    public PushResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(PushIntentReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface PushIntentReceiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
