/*
 * Turns a JSON push payload into a system notification that opens SplashActivity when tapped.
 * createMessageObject parses the text into a NotificationMessage with Gson. generateNotification
 * then downloads the message's image, if any, and hands it or null to createNotification, which
 * builds and posts the notification. A failed image load still gives a text-only notification.
 */
package com.galtatra.GaltaTraConsumer.notification.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.activities.SplashActivity;
import com.galtatra.GaltaTraConsumer.notification.model.NotificationMessage;

import java.io.InputStream;
import java.net.URL;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Downloads the image on the calling thread, so the call blocks until the stream is read and
     * decoded. Any exception in the try block goes to the catch, which posts the notification
     * without a picture.
     */
    public static void generateNotification(Context context, NotificationMessage message){

        try {
            if(message.getImage()!=null) {
                URL url = new URL(message.getImage());
                InputStream imageStream = (InputStream) url.getContent();
                // decodeStream gives null for data it cannot decode, and createNotification treats
                // that the same as having no image.
                Bitmap bmImg = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                createNotification(context, message, bmImg);
            }else{
                createNotification(context,message,null);
            }
        }catch (Exception e){
            e.printStackTrace();
            // An image that can't be loaded leaves a notification without the picture.
            createNotification(context, message, null);
        }
    }

    private static void createNotification(Context context,NotificationMessage message ,Bitmap bmImg){
        final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK makes
        // SplashActivity the root of a fresh task, discarding whatever the app had open.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code is the clock modulo 1E07: 12345678901 ms gives 5678901. Repeated
        // notifications therefore get different request codes, so their PendingIntents are not
        // merged.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(PendingIntent.getActivity(context,(int)(System.currentTimeMillis() % 1E07), intent, 0))
                .setContentTitle(message.getMessage())
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS);

        // Show the big picture style only when an image was loaded
        if(bmImg!=null){
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmImg));
        }

        Notification n = builder.build();
        // The id is computed the same way but from a fresh clock reading, so it may differ from
        // the request code by a millisecond. Distinct ids let each notification stay beside
        // earlier ones instead of replacing them.
        mgr.notify((int)(System.currentTimeMillis() % 1E07), n);
    }

    /**
     * Returns null when the text is not valid JSON for NotificationMessage. The error is only
     * logged, so callers must check for null.
     */
    public static NotificationMessage createMessageObject(String notificationMessage){
        NotificationMessage notificationMessageObj = null;
        try {
            Gson gson  = new Gson();
            notificationMessageObj = gson.fromJson(notificationMessage,NotificationMessage.class);
        }catch (Exception e){
            Log.e(TAG, "createMessageObject: "+e.getMessage() );
        }

        return notificationMessageObj;
    }
}
