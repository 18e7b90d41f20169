/*
 * Static helpers that other code calls with a Context. They read and write string and boolean
 * values in one private SharedPreferences file, check for a connected network, and build progress
 * and alert dialogs. They also start dial and settings intents and read an HTTP entity body as
 * text. The class keeps no state of its own: values live in the preferences file or come from the
 * Context passed in. The dialog helpers show nothing when their activityDestroyed argument is
 * true.
 */
package com.galtatra.GaltaTraConsumer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Helpers shared by the screens and tasks: network state, stored preferences, dialogs.
 */
public class Utils {

    /**
     * Name of the single preferences file that every get and set helper opens. A value stored by
     * one screen under a key is read back by any other screen using the same key.
     */
    private static final String PREFERENCES = "galtatra_preferences";

    /**
     * Returns true only when an active network exists and is connected. With no active network,
     * getActiveNetworkInfo returns null and the result is false rather than an exception.
     */
    public static boolean isConnectionPossible(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * MODE_PRIVATE keeps the file to this app; all four persistence helpers open it through here.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or "" when nothing is stored under the key.
     */
    public static String getPersistenceData(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * following getPersistenceData in the same process therefore already sees the new value.
     */
    public static void setPersistenceData(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * A key that was never set reads as false.
     */
    public static boolean getPersistenceBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setPersistenceBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Builds the dialog but does not show it; the caller calls show() and dismiss(). The title
     * goes through CustomProgress.setTitle, which writes into the layout's own title view.
     */
    public static CustomProgress getProgressDialog(Context context) {
        CustomProgress progress = new CustomProgress(context);
        progress.setTitle(context.getString(R.string.loading));
        return progress;
    }

    /**
     * Resolves the string resource and delegates to the String overload, so both share the
     * destroyed-screen check.
     */
    public static void showGenericDialog(Context context, int messageId, boolean activityDestroyed) {
        showGenericDialog(context, context.getString(messageId), activityDestroyed);
    }

    /**
     * Shows the message with an OK button, unless the screen that asks is already destroyed.
     */
    public static void showGenericDialog(Context context, String message, boolean activityDestroyed) {
        // A true flag turns the call into a no-op, so nothing is attached to a screen that is
        // going away.
        if (!activityDestroyed) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Tells that there is no network, with a button to the device's network settings.
     */
    public static void showNetworkDisableDialog(final Context context, String message, boolean activityDestroyed) {
        if (!activityDestroyed) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Asks whether to leave the app; Yes finishes the asking screen.
     */
    public static void showExitConfirmationDialog(final Context context) {
        // There is no destroyed check here. Yes casts the context to Activity, so the caller must
        // pass an Activity, not the application context.
        new AlertDialog.Builder(context)
                .setMessage(R.string.exit_confirmation)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * The cast holds only while the app's Application class is GaltaTraApplication; any other
     * class would throw ClassCastException here.
     */
    public static GaltaTraApplication getShopChatApplication(Context context) {
        return (GaltaTraApplication) context.getApplicationContext();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; for
     * example, 12345 becomes the URI tel:12345.
     */
    public static void invokeDialIntent(String phoneNumber, Context context) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * The first letter of the text in upper case, or "" for empty text.
     */
    public static String getFirstCharacter(String text) {
        // Null and empty text both return "", so callers need no null check; "apple" gives "A".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.substring(0, 1).toUpperCase();
    }

    /**
     * Reads an answer's body as UTF-8 text; no body reads as "".
     */
    public static String readBuffer(HttpEntity entity) {
        if (entity == null) {
            return "";
        }
        // A read failure is logged and turned into "", so callers cannot tell an empty body from a
        // failed read.
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
