package com.velteno.libterms.http;

import com.velteno.libterms.model.TermsConfig;

/**
 * The outcome of one download attempt: a configuration, or none and whether trying again may help.
 */
public final class TermsConfigurationDownloadResult {

    public final TermsConfig termsConfiguration;
    public final boolean errorIsRecoverable;

    public TermsConfigurationDownloadResult(TermsConfig termsConfiguration, boolean errorIsRecoverable) {
        this.termsConfiguration = termsConfiguration;
        this.errorIsRecoverable = errorIsRecoverable;
    }
}
