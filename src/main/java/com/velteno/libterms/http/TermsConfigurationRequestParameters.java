package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.utils.LocalisationResourceUtils;

/**
 * What a terms configuration download needs to know about the request.
 */
public final class TermsConfigurationRequestParameters {

    public final String endpoint;

    /**
     * Country of the device locale, the fallback when the lookup gives no answer; null when the
     * locale names no country.
     */
    public final String localeCountry;

    public TermsConfigurationRequestParameters(Activity activity, SharedData sharedData, String url, boolean preCoppa,
                                               Terms.TermsComplianceLevel complianceLevel, String gameName,
                                               LocalisationResourceUtils localisationUtils) {
        this.endpoint = url;
        String country = localisationUtils.deviceLocale().getCountry();
        this.localeCountry = country.isEmpty() ? null : country;
    }
}
