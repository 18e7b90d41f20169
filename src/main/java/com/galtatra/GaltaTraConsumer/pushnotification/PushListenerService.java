package com.galtatra.GaltaTraConsumer.pushnotification;

import android.app.IntentService;
import android.content.Intent;

import com.galtatra.GaltaTraConsumer.notification.helper.NotificationHelper;
import com.galtatra.GaltaTraConsumer.notification.model.NotificationMessage;

import pushservice.PushMessaging;

/**
 * Receives the push service's messages and shows each as a notification. Runs on a worker thread,
 * since a message's image is downloaded before the notification shows.
 */
public class PushListenerService extends IntentService {

    public PushListenerService() {
        super("PushListenerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationMessage message = NotificationHelper.createMessageObject(
                intent.getStringExtra(PushMessaging.EXTRA_MESSAGE));
        if (message != null) {
            NotificationHelper.generateNotification(this, message);
        }
    }
}
