package com.galtatra.GaltaTraConsumer.pushnotification;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galtatra.GaltaTraConsumer.utils.Constants;

import pushservice.PushMessaging;

/**
 * Gets a registration id from the push service.
 */
public class PushNotificationHelper {

    /**
     * Asks on a worker thread and sends the id to the receiver as "reg_id"; a failed request sends
     * an empty result.
     */
    public static void pushNotificationProcess(final Context context, final PushResultReceiver receiver) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                try {
                    bundle.putString("reg_id", PushMessaging.register(context));
                } catch (Exception e) {
                    Log.e(Constants.TAG, "push registration failed", e);
                }
                receiver.send(0, bundle);
            }
        }).start();
    }
}
