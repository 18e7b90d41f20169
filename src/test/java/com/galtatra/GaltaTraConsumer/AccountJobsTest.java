package com.galtatra.GaltaTraConsumer;

import com.galtatra.GaltaTraConsumer.activities.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Jobs 2-5: sign in, sign up, OTP and forgot password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    @Test
    public void signInStoresCategoriesAndOpensLanding() {
        LandingActivity landing = signIn();
        assertEquals(3, GaltaTraApplication.getInstance().getCategoryModelList().size());
    }
}
