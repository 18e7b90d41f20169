/*
 * Base class for the Robolectric tests. It starts one StandInServer per JVM and publishes its
 * address in the server.url system property. Its helpers type into fields, click views, wait for
 * started activities and dialogs, and register users directly over HTTP. Answers reach the screens
 * through the main looper, so every wait goes through waitFor, which idles that looper until a
 * condition holds or ten seconds pass. signIn combines the helpers into a full registration and
 * sign-in that ends on the landing screen.
 */
package com.galtatra.GaltaTraConsumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.activities.LandingActivity;
import com.galtatra.GaltaTraConsumer.activities.LoginActivity;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server (started once, in-process, and named by the
 * server.url setting), waiting for background answers, and signing a fresh user in.
 */
public abstract class AppTestBase {

    /**
     * Shared by every test class in the JVM; it is created once and never stopped here.
     */
    protected static StandInServer server;

    /**
     * Synchronized and null-checked so the server starts only once across test classes. The
     * property is set on every call, which undoes any other address a previous test left in it.
     */
    @BeforeClass
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("server.url", server.url());
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each idle, so a condition that already holds returns at
        // once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the tasks due on the main looper, where handlers deliver answers. The 5
            // ms sleep gives background threads time to post the next one.
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        // The nine-digit remainder is zero-padded behind a leading 9. For example, a remainder of
        // 42 formats as 000000042 and gives 9000000042.
        return "9" + String.format("%09d", Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000L);
    }

    /** Registers and verifies a user directly at the stand-in, as sign-up and OTP do. */
    protected static void registerVerified(String name, String phone, String password) {
        // Posts straight to the server, bypassing the screens, then verifies the account with the
        // OTP the server issued for that phone.
        post("/user/register.json", "{\"name\":\"" + name + "\",\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}");
        post("/user/verifyOTP.json", "{\"username\":\"" + phone + "\",\"otp\":\"" + server.otpOf(phone) + "\"}");
    }

    protected static String post(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws from getInputStream for codes of 400 and above, so error
            // answers are read from the error stream. The \A delimiter reads the whole body as one
            // token, and an empty body yields "".
            int status = connection.getResponseCode();
            try (Scanner in = new Scanner(status < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
                return in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is returned
        // by one call only.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Waits for a dialog with a message and returns that message. */
    protected static String dialogMessage() {
        // Waits until the latest dialog is a showing AlertDialog. A progress dialog, which is a
        // plain Dialog, never satisfies the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        String text = message.getText().toString();
        // Dismissing the dialog lets the next call wait for a new dialog instead of finding this
        // one still showing.
        dialog.dismiss();
        return text;
    }

    /** Signs a new verified user in from LoginActivity and returns the LandingActivity it opens. */
    protected static LandingActivity signIn() {
        // Each call makes a fresh verified user, so tests never share an account.
        String phone = newPhone();
        registerVerified("Asha", phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_new_password, "secret1");
        click(login, R.id.btn_sign_in);
        Intent landing = nextStarted(login);
        assertStarted(LandingActivity.class, landing);
        return Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
    }
}
