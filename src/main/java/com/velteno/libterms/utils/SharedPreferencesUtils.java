package com.velteno.libterms.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * Helper class for working with Android {@link android.content.SharedPreferences}
 */
public final class SharedPreferencesUtils {

    private final static String logTag = SharedPreferencesUtils.class.getSimpleName();

    /** Private constructor to make it non-instantiable */
    private SharedPreferencesUtils() {}

    /**
     * Retrieves a boolean value from the Android {@link android.content.SharedPreferences}
     * @param context Activity calling this method
     * @param filePrefName Name of the shared pref file.
     * @param prefString Name of the boolean
     * @param defaultPref Default value to return if the value is not found.
     * @return The boolean value, or the default if not found.
     */
    public static boolean getBoolean(Context context, String filePrefName, String prefString, boolean defaultPref) {
        // The default is returned when the key is absent or on any Throwable. That includes a null
        // context and a ClassCastException when the key holds a non-boolean value.
        boolean toReturn = defaultPref;
        try {
            // MODE_PRIVATE keeps the file readable only by this app.
            SharedPreferences sp = context.getSharedPreferences(filePrefName, android.content.Context.MODE_PRIVATE);
            toReturn =  sp.getBoolean(prefString, defaultPref);
        }
        catch (Throwable t) {
            TermsLog.e(logTag, "Error when trying to retrieve a boolean with id " + prefString + " from " + filePrefName + " in the shared preferences: " + t);
        }
        return toReturn;
    }

    /**
     * Retrieves a String value from the Android {@link android.content.SharedPreferences}
     * @param context Activity calling this method
     * @param filePrefName Name of the shared pref file.
     * @param prefString Name of the String
     * @param defaultPref Default value to return if the value is not found.
     * @return The String value, or the default if not found.
     */
    public static String getString(Context context, String filePrefName, String prefString, String defaultPref) {
        String toReturn = defaultPref;
        try {
            SharedPreferences sp = context.getSharedPreferences(filePrefName, android.content.Context.MODE_PRIVATE);

            // Only a present key is read. A value of another type throws ClassCastException, which
            // is caught below, so the default is returned.
            if( sp.contains( prefString ) ) {
                toReturn =  sp.getString(prefString, defaultPref);
            }
        }
        catch (Throwable t) {
            TermsLog.e(logTag, "Error when trying to retrieve a String with id " + prefString + " from " + filePrefName + " in the shared preferences: " + t);
        }
        return toReturn;
    }

    /**
     * Sets a boolean value in the shared preferences
     * @param context The current calling activity
     * @param filePrefName Name of the shared pref file.
     * @param prefString Name of the preference
     * @param value Value of the preference
     */
    public static void setBoolean(Context context, String filePrefName, String prefString, boolean value) {
        // Failures are only logged. The caller cannot tell a failed set from a successful one.
        try {
            SharedPreferences sp = context.getSharedPreferences(filePrefName, android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(prefString, value);
            // apply updates the in-memory value at once and writes to disk in the background. A
            // later disk write failure is not reported here.
            editor.apply();
            // The two-argument d defaults enable to false, so this line logs nothing.
            TermsLog.d(logTag, "Set boolean value " + value + " for key " + prefString + " and " + filePrefName +" in the shared preferences");
        }
        catch (Throwable t) {
            TermsLog.e(logTag, "Error when trying to set a boolean with id " + prefString + " for " + filePrefName + " in the shared preferences: " + t);
        }
    }

    /**
     * Sets a String value in the shared preferences
     * @param context The current calling activity
     * @param filePrefName Name of the shared pref file.
     * @param prefString Name of the preference
     * @param value Value of the preference
     */
    public static void setString(Context context, String filePrefName, String prefString, String value) {
        try {
            // Same write path as setBoolean: apply is asynchronous, and any Throwable is only
            // logged.
            SharedPreferences sp = context.getSharedPreferences(filePrefName, android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(prefString, value);
            editor.apply();
            TermsLog.d(logTag, "Set String value " + value + " for key " + prefString + " and " + filePrefName +" in the shared preferences");
        }
        catch (Throwable t) {
            TermsLog.e(logTag, "Error when trying to set a String with id " + prefString + " for " + filePrefName + " in the shared preferences: " + t);
        }

    }

}
