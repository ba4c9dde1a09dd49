package com.velteno.libterms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.StringUtils;

/**
 * Provides {@link android.content.Intent}s for text on the Terms UI.
 */
public final class TermsTextIntentProvider {

    private final Context context;

    private final String packageName;

    /**
     * Terms config, if available.
     */
    private final TermsConfig termsConfig;

    /**
     * Create a new instance of the link intent provider from the given terms config.
     *
     * @param termsConfig terms config.
     * @param applicationContext application context for locating resources.
     * @param packageName package used to look up the string resources.
     */
    public TermsTextIntentProvider(TermsConfig termsConfig, Context applicationContext, String packageName) {
        this.termsConfig = termsConfig;
        this.context = applicationContext;
        this.packageName = packageName;
    }

    /**
     * The primary key wins when its string is non-blank; otherwise the fallback key is used.
     * Example: an empty velteno_privacyPolicyUrl falls back to
     * velteno_defaultPrivacyPolicyUrl.
     */
    private Intent intentForLink(String key, String fallbackKey) {

        String urlString = this.getLinkString(key);

        if (StringUtils.isNotBlank(urlString)) {
            return this.buildViewIntent(urlString);

        } else {
            return this.buildViewIntent(this.getLinkString(fallbackKey));
        }
    }

    /**
     * Looks up a link string in the localized strings.
     * @param key Key of the URL in localized strings, without the "velteno_" prefix.
     * @return the string, or <code>null</code> if it is not found.
     */
    private String getLinkString(String key) {

        try {
            // getIdentifier returns 0 for an unknown name, and that case maps to null, the same as
            // a NotFoundException.
            int identifer = this.context.getResources().getIdentifier("velteno_" + key, "string", this.packageName);

            return (identifer != 0) ? this.context.getString(identifer) : null;

        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Creates a view Intent object for a given URL.
     * @param url URL string.
     * @return Intent object.
     */
    private Intent buildViewIntent(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));

        // The intent may be started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK to launch an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Provide the URL intent for the End User License Agreement.
     * @return Intent to view the URL.
     */
    public Intent intentForEndUserLicenseAgreement() {
        // The licence agreement and the terms of service both resolve to the user agreement URL.
        return this.intentForUserAgreement();
    }

    /**
     * Provide the URL intent for the Privacy Policy.
     *
     * @return Intent to view the URL.
     */
    public Intent intentForPrivacyPolicy() {
        return this.intentForLink("privacyPolicyUrl", "defaultPrivacyPolicyUrl");
    }

    /**
     * Provide the URL intent for the Terms of Service.
     *
     * @return Intent to view the URL.
     */
    public Intent intentForTermsOfService() {
        return this.intentForUserAgreement();
    }

    /**
     * Provide the URL intent for the user agreement.
     *
     * @return Intent to view the URL.
     */
    public Intent intentForUserAgreement() {
        return this.intentForLink("userAgreementUrl", "defaultUserAgreementUrl");
    }
}
