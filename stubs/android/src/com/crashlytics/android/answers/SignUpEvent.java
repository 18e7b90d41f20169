/*
 * Stand-in for Crashlytics Answers' sign-up event (analytics is not served here).
 */
package com.crashlytics.android.answers;

public class SignUpEvent {
}
