package com.galtatra.GaltaTraConsumer.activities;

import android.os.Bundle;
import android.os.Handler;

import com.galtatra.GaltaTraConsumer.R;

/**
 * The launcher: shows the splash for two seconds, then opens the sign-in screen.
 */
public class SplashActivity extends BaseActivity {

    /** How long the splash stays, in milliseconds. */
    private static final long SPLASH_DELAY = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back pressed during the splash closes the app without opening sign in.
                if (isFinishing()) {
                    return;
                }
                startActivity(LoginActivity.getIntent(SplashActivity.this));
                finish();
            }
        }, SPLASH_DELAY);
    }
}
