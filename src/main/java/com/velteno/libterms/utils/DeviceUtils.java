package com.velteno.libterms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 *
 * Various utility class to obtain data about the device the client is currently
 * executing on.
 *
 */
public class DeviceUtils {

    /**
     * 
     * Singleton implementation - The constructor is scoped protected to avoid
     * anybody from creating a new instance
     * 
     */
    private static DeviceUtils instance = null;

    protected DeviceUtils() {}

    /**
     * Retrieve the singleton instance
     *
     * @return The singleton instance of DeviceUtils
     */
    public static DeviceUtils getInstance () {
        // Lazy creation is not synchronised. The class holds no fields, so two instances from
        // racing first calls behave the same.
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    /**
     * This will return name of the application
     *
     * @param context A context for stuff that needs it
     * @return The name of the application
     */
    public String getApplicationName (Context context) {
        PackageManager pm = context.getPackageManager();
        // The package name is the result when the lookup throws or the label is empty.
        String name = context.getPackageName();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            CharSequence label = pm.getApplicationLabel(ai);
            if (label.length() > 0) {
                name = label.toString();
            }
        } catch (final PackageManager.NameNotFoundException e) {
            TermsLog.e("Terms", "Unable to get app name from package - " + e.getLocalizedMessage());
        }
        return name;
    }

    /**
     * Strictly lower. On an API 21 device, lower(21) is false and minimum(21) is true, so the two
     * checks never agree for the same argument.
     */
    public boolean isRunningOnDeviceWithLowerAPILevel (int APILevel) {
        return Build.VERSION.SDK_INT < APILevel;
    }

    public boolean isRunningOnDeviceWithMinimumAPILevel (int APILevel) {
        return Build.VERSION.SDK_INT >= APILevel;
    }
}
