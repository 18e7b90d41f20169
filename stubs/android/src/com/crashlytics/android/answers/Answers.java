/*
 * Stand-in for Crashlytics Answers (analytics), which is not served here: only the members the app
 * calls. Events go to the log instead of an analytics service.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logSignUp(SignUpEvent event) {
        Log.i("Answers", "sign up event");
    }
}
