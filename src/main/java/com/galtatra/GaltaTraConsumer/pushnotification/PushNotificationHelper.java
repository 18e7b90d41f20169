package com.galtatra.GaltaTraConsumer.pushnotification;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
                final Bundle bundle = new Bundle();
                try {
                    bundle.putString("reg_id", PushMessaging.register(context));
                } catch (Exception e) {
                    Log.e(Constants.TAG, "push registration failed", e);
                }
                // Sent from the main thread, where the receiving screen's handler lives.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.send(0, bundle);
                    }
                });
            }
        }).start();
    }
}
