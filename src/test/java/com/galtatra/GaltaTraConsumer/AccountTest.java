/*
 * Robolectric tests that drive the sign-in, sign-up, OTP, remember-me and password-change screens
 * through their views against the in-process StandInServer set up by AppTestBase. They check which
 * screen each step starts and which dialog or toast it shows. Each test builds the next activity
 * from the intent the previous screen started, so the hand-off between screens is checked step by
 * step. The last test calls HttpConnection directly and records the messages it posts to a
 * main-looper handler, covering success, a refused answer and an unreachable server.
 */
package com.galtatra.GaltaTraConsumer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.galtatra.GaltaTraConsumer.activities.ChangePasswordActivity;
import com.galtatra.GaltaTraConsumer.activities.LandingActivity;
import com.galtatra.GaltaTraConsumer.activities.LoginActivity;
import com.galtatra.GaltaTraConsumer.activities.OTPActivity;
import com.galtatra.GaltaTraConsumer.activities.SignUpActivity;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up, OTP and forgot password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Resolves a string resource through the test application, so assertions compare against the
     * same text the screens show.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Builds a fresh LoginActivity, fills both fields and taps sign in. The caller then waits for
     * the started intent or the dialog.
     */
    private static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_new_password, password);
        click(login, R.id.btn_sign_in);
        return login;
    }

    @Test
    public void signUpThenOtpThenSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_sign_up);
        Intent signUpIntent = nextStarted(login);
        assertStarted(SignUpActivity.class, signUpIntent);

        // A fresh number keeps this sign-up from colliding with users that other tests registered
        // on the shared server.
        String phone = newPhone();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        type(signUp, R.id.edt_name, "Ravi");
        type(signUp, R.id.edt_phone, phone);
        type(signUp, R.id.edt_password, "pass123");
        click(signUp, R.id.btn_register);
        Intent otpIntent = nextStarted(signUp);
        assertStarted(OTPActivity.class, otpIntent);

        // Before verification, sign-in sends the user to the OTP screen.
        assertStarted(OTPActivity.class, nextStarted(login(phone, "pass123")));

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, otpIntent).setup().get();
        assertEquals(phone, ((EditText) otp.findViewById(R.id.edt_phone)).getText().toString());
        String first = server.otpOf(phone);
        // Picks an OTP that surely differs from the real one: if the server's code is 0000 it
        // types 1111, otherwise it types 0000.
        type(otp, R.id.edt_otp, first.equals("0000") ? "1111" : "0000");
        click(otp, R.id.btn_verify_otp);
        assertEquals(text(R.string.otp_not_match), dialogMessage());

        click(otp, R.id.btn_resend_otp);
        // The resend answer arrives through the looper, so the test waits for the confirmation
        // toast before reading the new code from the server.
        waitFor(() -> text(R.string.otp_sent).equals(ShadowToast.getTextOfLatestToast()));
        String second = server.otpOf(phone);
        // A resend is expected to issue a code different from the first one.
        assertNotEquals(first, second);

        type(otp, R.id.edt_otp, second);
        click(otp, R.id.btn_verify_otp);
        // A correct OTP returns the user to sign-in. The same credentials that were sent to the
        // OTP screen earlier now reach the landing screen.
        assertStarted(LoginActivity.class, nextStarted(otp));

        assertStarted(LandingActivity.class, nextStarted(login(phone, "pass123")));
        // The name entered at sign-up is expected under this preference key; the OTP activity only
        // serves as the Context for reading it.
        assertEquals("Ravi", com.galtatra.GaltaTraConsumer.utils.Utils.getPersistenceData(otp, "registered_name_preference"));
    }

    @Test
    public void signInChecksFieldsBeforeAsking() {
        // Each case is checked before any request is sent: an empty phone, then an empty password,
        // then a nine-digit phone, each with its own message.
        assertNotNull(login("", "x"));
        assertEquals(text(R.string.enter_phone), dialogMessage());
        login("9876543210", "");
        assertEquals(text(R.string.enter_new_password), dialogMessage());
        login("987654321", "x");
        assertEquals(text(R.string.phone_digit_validation), dialogMessage());
    }

    @Test
    public void refusedSignInsShowTheServersReason() {
        // A number never registered gives the not-found message; a known number with a wrong
        // password gives the invalid-credentials message.
        login(newPhone(), "whatever");
        assertEquals(text(R.string.user_not_found), dialogMessage());
        login("9876543210", "wrong-password");
        assertEquals(text(R.string.invalid_user_name), dialogMessage());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network means sign-in is expected to show the no-network message
        // rather than a server answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login("9876543210", "demo1234");
        assertEquals(text(R.string.error_no_network), dialogMessage());
    }

    @Test
    public void rememberMeFillsPhoneAndPasswordNextTime() {
        String phone = newPhone();
        registerVerified("Mina", phone, "remember1");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ticks remember me before signing in, so the next LoginActivity should open with both
        // fields filled.
        first.findViewById(R.id.cb_remember_me).performClick();
        type(first, R.id.edt_phone, phone);
        type(first, R.id.edt_new_password, "remember1");
        click(first, R.id.btn_sign_in);
        assertStarted(LandingActivity.class, nextStarted(first));

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) next.findViewById(R.id.edt_phone)).getText().toString());
        assertEquals("remember1", ((EditText) next.findViewById(R.id.edt_new_password)).getText().toString());

        // A refused password is not remembered in place of the right one.
        type(next, R.id.edt_new_password, "wrong1");
        // Remember me is still on, so this refused sign-in must leave the stored password
        // unchanged, as the third screen checks.
        click(next, R.id.btn_sign_in);
        assertEquals(text(R.string.invalid_user_name), dialogMessage());
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("remember1", ((EditText) third.findViewById(R.id.edt_new_password)).getText().toString());
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        String phone = newPhone();
        registerVerified("Lata", phone, "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link starts ChangePasswordActivity, and its intent is used to build
        // that screen.
        click(login, R.id.tv_forgot_password);
        Intent changeIntent = nextStarted(login);
        assertStarted(ChangePasswordActivity.class, changeIntent);

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeIntent).setup().get();
        type(change, R.id.edt_phone, phone);
        type(change, R.id.edt_new_password, "newpass");
        click(change, R.id.btn_change_password);
        assertStarted(LoginActivity.class, nextStarted(change));

        // After the change, the old password must be refused and the new one accepted.
        login(phone, "oldpass");
        assertEquals(text(R.string.invalid_user_name), dialogMessage());
        assertStarted(LandingActivity.class, nextStarted(login(phone, "newpass")));
    }

    /** Records what HttpConnection reports, in order. */
    private static List<Message> post(String url, String body, LoginModel loginModel) {
        // Each message is copied with Message.obtain because the original goes back to the pool
        // once handleMessage returns.
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(Message.obtain(message));
            }
        };
        // The helper waits for exactly two messages: START first, then one outcome.
        new HttpConnection(handler).post(url, null, body, 7, loginModel);
        waitFor(() -> messages.size() == 2);
        return messages;
    }

    @Test
    public void httpConnectionReportsCodesAndKeepsTheSessionCookie() throws Exception {
        LoginModel session = new LoginModel();
        // Signing in with known credentials should succeed and leave the session cookie's name in
        // the LoginModel passed in.
        List<Message> signIn = post("https://backend.example//user/login.json",
                "{\"username\":\"9876543210\",\"password\":\"demo1234\"}", session);
        assertEquals(HttpConnection.START, signIn.get(0).what);
        assertEquals(HttpConnection.SUCCESS, signIn.get(1).what);
        assertTrue(((String) signIn.get(1).obj).contains("Asha"));
        assertEquals("JSESSIONID", session.getCookieName());

        // The cookie opens the session's endpoints; without it the server refuses (ERROR_ANSWER, with its error body).
        assertEquals(HttpConnection.SUCCESS, post("https://backend.example//product/getCategories.json", "{}", session).get(1).what);
        // A fresh LoginModel has no cookie, so the same request is refused with ERROR_ANSWER,
        // which carries the error body.
        Message refused = post("https://backend.example//product/getCategories.json", "{}", new LoginModel()).get(1);
        assertEquals(HttpConnection.ERROR_ANSWER, refused.what);
        assertTrue(((String) refused.obj).contains("error"));

        // No server behind the address: FAILURE.
        int freePort;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there.
        // Pointing server.url at that port should then give FAILURE with no body.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + freePort);
        try {
            Message failed = post("https://backend.example//user/login.json", "{}", new LoginModel()).get(1);
            assertEquals(HttpConnection.FAILURE, failed.what);
            assertNull(failed.obj);
        } finally {
            // Restores the shared server's address even when an assertion fails, since later tests
            // read the same system property.
            System.setProperty("server.url", server.url());
        }
    }
}
