/*
 * Launches the splash activity under Robolectric and moves the main looper past its delay. It then
 * checks that the splash started the login activity and is finishing. Last, it builds that login
 * screen from the same intent and checks that two of its fields are in the layout.
 */
package com.galtatra.GaltaTraConsumer;

import android.content.Intent;
import android.widget.EditText;

import com.galtatra.GaltaTraConsumer.activities.LoginActivity;
import com.galtatra.GaltaTraConsumer.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The launcher opens the sign-in screen after its delay. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensLoginWithItsFields() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's simulated clock by 2.1 s, so tasks posted with a delay up to
        // that run now, with no real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.edt_phone));
        assertNotNull((EditText) login.findViewById(R.id.edt_new_password));
    }
}
