package com.galtatra.GaltaTraConsumer.pushnotification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.galtatra.GaltaTraConsumer.AppTestBase;
import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.activities.SplashActivity;
import com.galtatra.GaltaTraConsumer.listener.PushTokenRegListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.task.PushTokenRegTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;

import pushservice.PushMessaging;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push token registered at sign-in, and push messages shown as notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String storedId() {
        return Utils.getPersistenceData(app(), "push_reg_id_pref");
    }

    /** Signs a new user in from LoginActivity and returns the user's phone. */
    private static String signInNewUser() {
        signIn();
        return Utils.getPersistenceData(app(), "registered_phone_preference");
    }

    /**
     * Delivers the message through the push stand-in, runs the service that the manifest names for its
     * intent (as the system would), and returns the notification shown, or null.
     */
    private static Notification deliver(String message) {
        PushMessaging.deliver(app(), message);
        Intent intent = shadowOf(app()).getNextStartedService();
        ResolveInfo resolved = app().getPackageManager().resolveService(intent, 0);
        assertEquals(PushListenerService.class.getName(), resolved.serviceInfo.name);
        Robolectric.buildService(PushListenerService.class, intent).create().get().onHandleIntent(intent);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        manager.cancelAll();
        assertTrue(shown.size() <= 1);
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void signInRegistersAPushTokenForTheUser() {
        assertEquals("", storedId());
        String phone = signInNewUser();
        waitFor(() -> server.pushTokenOf(phone) != null);
        assertFalse(storedId().isEmpty());
        assertEquals(storedId(), server.pushTokenOf(phone));
    }

    /**
     * On Android, URLConnection.getContent() of an image is its stream, which NotificationHelper reads;
     * the JVM's own image handler (java.desktop) answers an ImageProducer instead. Give the JVM Android's way.
     */
    private static void androidContentHandling() {
        try {
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheApp() {
        androidContentHandling();
        Notification shown = deliver("{\"message\":\"Metro Mobiles replied\",\"image\":\"" + server.url() + "/images/x.png\"}");
        assertNotNull(shown);
        assertEquals("Metro Mobiles replied", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void storedIdWaitsTwoSecondsAndFailedRegistrationsKeepNothing() {
        // A stored id is not asked for again: it is registered 2 s after sign-in, not before.
        Utils.setPersistenceData(app(), "push_reg_id_pref", "reg-stored");
        String phone = signInNewUser();
        shadowOf(getMainLooper()).idle();
        assertNull(server.pushTokenOf(phone));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> "reg-stored".equals(server.pushTokenOf(phone)));
        assertEquals("reg-stored", storedId());

        // Without a session the server refuses the token: reported as a server failure, the old token stays.
        final ErrorModel[] failure = new ErrorModel[1];
        PushTokenRegListener listener = new PushTokenRegListener() {
            @Override
            public void onPushTokenRegStart() {
            }

            @Override
            public void onPushTokenRegSuccess() {
            }

            @Override
            public void onPushTokenRegFailure(ErrorModel errorModel) {
                failure[0] = errorModel;
            }
        };
        GaltaTraApplication.getInstance().setLoginModel(new LoginModel());
        new PushTokenRegTask(app(), listener).registerToken("reg-other");
        waitFor(() -> failure[0] != null);
        assertEquals(ErrorModel.Error.ERROR_TYPE_SERVER, failure[0].getErrorType());
        assertEquals(app().getString(R.string.error_server), failure[0].getErrorMessage());
        assertEquals("reg-stored", server.pushTokenOf(phone));

        // Offline: the task reports no network at once, and the push service's failed request comes back
        // as a result without "reg_id".
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo((NetworkInfo) null);
        failure[0] = null;
        new PushTokenRegTask(app(), listener).registerToken("reg-other");
        assertEquals(ErrorModel.Error.ERROR_TYPE_NO_NETWORK, failure[0].getErrorType());

        final Bundle[] result = new Bundle[1];
        PushResultReceiver receiver = new PushResultReceiver(new Handler(getMainLooper()));
        receiver.setReceiver(new PushResultReceiver.PushIntentReceiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                result[0] = resultData;
            }
        });
        PushNotificationHelper.pushNotificationProcess(app(), receiver);
        waitFor(() -> result[0] != null);
        assertNull(result[0].getString("reg_id"));
    }

    @Test
    public void messageWithoutImageIsPlainAndMalformedOneShowsNothing() {
        Notification plain = deliver("{\"message\":\"Your question was sent\"}");
        assertEquals("Your question was sent", plain.extras.getString(Notification.EXTRA_TITLE));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(plain.contentIntent);

        assertNull(deliver("not a push message {"));

        // An image that can't be fetched leaves the plain notification.
        Notification noImage = deliver("{\"message\":\"Offer\",\"image\":\"" + server.url() + "/images/gone.gif\"}");
        assertEquals("Offer", noImage.extras.getString(Notification.EXTRA_TITLE));
    }
}
