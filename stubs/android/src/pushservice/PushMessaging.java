/*
 * Stand-in for the push service, which can't be had here. register() hands out a registration id
 * for this installation; deliver() brings a push message to the app as the service would, by
 * starting the app's push listener service with the action RECEIVE and the message under "message".
 */
package pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushMessaging {

    public static final String RECEIVE = "pushservice.intent.RECEIVE";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Blocks like the real service's call, so it belongs on a worker thread.
     */
    public static String register(Context context) {
        return "reg-" + UUID.randomUUID();
    }

    public static void deliver(Context context, String message) {
        Intent intent = new Intent(RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startService(intent);
    }
}
