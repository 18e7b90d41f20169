package com.galtatra.GaltaTraConsumer.utils;

/**
 * Values shared across the app.
 */
public class Constants {

    public static final String TAG = "GaltaTra";

    /**
     * Path of the referral endpoint, after the server's base address.
     */
    public static final String REFERRAL_URL = "useroperation/applyReferralCode.json";
}
