package com.velteno.libterms.utils;

import android.content.Context;

import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsTextIntentProvider;

import java.util.Locale;

/**
 *
 * Utility class to obtain localised resource strings of the host app.
 *
 */
public class LocalisationResourceUtils {

    /**
     * Matches the start of the anchors that getTermsString writes.
     */
    public final static String ANCHOR_START_TAG = "<a";
    private final static String logTag = LocalisationResourceUtils.class.getSimpleName();

    private static LocalisationResourceUtils instance = null;

    protected LocalisationResourceUtils() {}


    public static LocalisationResourceUtils getInstance() {
        if (instance == null) {
            instance = new LocalisationResourceUtils();
        }
        return instance;
    }


    public Locale deviceLocale() {
        return Locale.getDefault();
    }


    /**
     * Builds the acceptance text with the privacy-policy and user-agreement phrases wrapped as
     * HTML links. isEu picks the EU or rest-of-world label.
     */
    public String getTermsString(TermsConfig config, Context context, String packageName, boolean isEu) {

        // The chosen label must exist. A missing one yields null, which reaches replace below
        // once a link phrase and URL are present.
        final String iAcceptMsg = getLocalisedString(context, packageName, isEu ? "iAcceptLabel_EU": "iAcceptLabel_ROW");
        final String privacyPolicy = getLocalisedString(context, packageName, "inlineLink_privacyPolicy");
        final String userAgreement = getLocalisedString(context, packageName, "inlineLink_userAgreement");

        final TermsTextIntentProvider termsTextIntentProvider = new TermsTextIntentProvider(config, context, packageName);
        final String privacyPolicyUrl = termsTextIntentProvider.intentForPrivacyPolicy().getDataString();
        final String userAgreementUrl = termsTextIntentProvider.intentForUserAgreement().getDataString();

        String finalMsg = iAcceptMsg;

        if (StringUtils.isNotBlank(privacyPolicy) && StringUtils.isNotBlank(privacyPolicyUrl)) {
            // replace takes the phrase and the anchor literally, and it wraps every occurrence.
            // "Privacy Policy" becomes <a href="url">Privacy Policy</a>.
            finalMsg = finalMsg.replace(privacyPolicy, "<a href=\"" + privacyPolicyUrl + "\">" + privacyPolicy + "</a>");
        }
        if (StringUtils.isNotBlank(userAgreement) && StringUtils.isNotBlank(userAgreementUrl)) {
            // Runs on the text already holding the privacy-policy anchor, so this phrase is
            // matched inside that markup too.
            finalMsg = finalMsg.replace(userAgreement, "<a href=\"" + userAgreementUrl + "\">" + userAgreement + "</a>");
        }

        return finalMsg;
    }

    /**
     * Every key gets the "velteno_" prefix: "inlineLink_privacyPolicy" looks up
     * "velteno_inlineLink_privacyPolicy". A missing resource gives null.
     */
    private String getLocalisedString(Context context, String packageName, String name) {
        final int identifier = context.getResources().getIdentifier("velteno_" + name, "string", packageName);
        return (identifier != 0) ? context.getString(identifier) : null;
    }

    /**
     * Helper method that determines the language code from the localisation resources
     * of the host app, defaulting to "en". A warning is logged if it differs from the
     * language of the device locale.
     * @param packageName package name for the host app.
     * @return language code determined from the resources.
     * @throws IllegalArgumentException if context or packageName null
     */
    public String languageCodeFromLocalisationFiles(Context context, String packageName) {
        if (context == null) {
            throw new IllegalArgumentException("Should specify context");
        }
        if (packageName == null) {
            throw new IllegalArgumentException("Should specify packageName");
        }
        // "en" is used when the host has no velteno_language string.
        String result = "en";
        // Obtain users current locale
        Locale currentLocale = Locale.getDefault();
        TermsLog.d(logTag, "Users current Locale: " + currentLocale);
        final int languageId = context.getResources().getIdentifier("velteno_language", "string", packageName);
        if (languageId != 0) {
            result = context.getString(languageId);
        }
        // The comparison is exact and case-sensitive, so "EN" against a device "en" still warns. A
        // mismatch only warns; the resource value wins.
        if (result.compareTo(currentLocale.getLanguage()) != 0) {
            TermsLog.w(logTag, "Country code mismatch.  Device locale language code is " + currentLocale.getLanguage() +
                    " which differs to language code determined from resource package "
                    + result);
        }
        return result;
    }
}
