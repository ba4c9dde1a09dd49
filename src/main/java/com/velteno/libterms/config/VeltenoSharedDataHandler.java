package com.velteno.libterms.config;

import android.app.Activity;

import com.velteno.libterms.utils.SharedPreferencesUtils;

/**
 * Keeps the user's age bracket where the game reads it.
 */
public class VeltenoSharedDataHandler {

    private static final String PREFS_FILE = "VeltenoSharedData";
    private static final String AGE_COMPLIANCE_KEY = "userAgeCompliance";

    private final Activity activity;

    public VeltenoSharedDataHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param ageBracket "over" or "under" the minimum age.
     */
    public void setUserAgeCompliance(String ageBracket) {
        SharedPreferencesUtils.setString(activity, PREFS_FILE, AGE_COMPLIANCE_KEY, ageBracket);
    }
}
