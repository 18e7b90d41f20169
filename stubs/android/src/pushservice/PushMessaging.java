/*
 * Stand-in for the push service, which can't be had here. register() hands out a registration id
 * for this installation (and, like the real service, fails with an IOException when the device has no
 * connection); deliver() brings a push message to the app as the service would, by
 * starting the app's push listener service with the action RECEIVE and the message under "message".
 */
package pushservice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class PushMessaging {

    public static final String RECEIVE = "pushservice.intent.RECEIVE";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Blocks like the real service's call, so it belongs on a worker thread.
     */
    public static String register(Context context) throws IOException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return "reg-" + UUID.randomUUID();
    }

    public static void deliver(Context context, String message) {
        Intent intent = new Intent(RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startService(intent);
    }
}
