/*
 * Builds the library's default TermsUIConfig. Each image field gets a drawable resource id found
 * by name in the given package, and the four colour fields get fixed opaque colours. The caller
 * must pass a package whose resources contain the def_theme_ drawables.
 */
package com.velteno.libterms.ui;

import android.content.Context;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.utils.TermsLog;

class DefaultTheme {

    private static final String logTag = DefaultTheme.class.getSimpleName();

    /**
     * Searches the drawable resources of packageName by name. A result of 0 means the name was not
     * found; it is logged but still returned, so the config field then holds 0 rather than null.
     */
    private static int getDrawableId(String drawableName, Context context, String packageName) {
        int resId = context.getResources().getIdentifier(drawableName, "drawable", packageName);
        if (resId == 0) {
            TermsLog.e(logTag, "Unable to get resource ID for " + drawableName + " [package " + packageName + "]");
        }
        return resId;
    }

    /**
     * Used to create the library default look and feel. All branding resources
     * come as part of the library.
     *
     * @param packageName package name - host apps.
     */
    public static TermsUIConfig createDefaultTheme(Context context, String packageName) {
        TermsUIConfig config = new TermsUIConfig();
        config.acceptButtonBackgroundImage = getDrawableId("def_theme_button_bg_accept", context, packageName);
        config.activityBackgroundImage = getDrawableId("def_theme_background", context, packageName);
        config.ageSeekBarThumbImage = getDrawableId("def_theme_seekbar_button", context, packageName);
        config.ageSeekBarProgressImage = getDrawableId("def_theme_seekbar_progress", context, packageName);
        config.ageSeekBarTextBackgroundImage = getDrawableId("def_theme_seekbar_box", context, packageName);
        // Colours are ARGB with alpha 0xFF, so all four are fully opaque: 0xFFFFFFFF is white and
        // 0xFF000000 is black.
        config.labelColor = 0xFFFFFFFF;
        config.ageSeekBarTextColor = 0xFF000000;
        config.linkTextColor = 0xFF2FFFA7;
        config.acceptButtonTextColor = 0xFFFFFFFF;
        return config;
    }

}
