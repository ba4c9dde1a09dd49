package com.velteno.libterms;

import android.content.Intent;

/**
 * The Terms SDK's public API: the texts and intents for the terms screens, the GAPP advisory and
 * the download of the latest age verification data.
 */
public interface Terms {

    /**
     * Compliance level the game is designed for. Unity passes the level as an index into
     * {@link #values()}, so the order must not change.
     */
    enum TermsComplianceLevel {
        TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT,
        TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE,
        TERMS_COMPLIANCE_LEVEL_AGE_GATED,
        TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT,
        TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT
    }

    Intent intentForEndUserLicenseAgreement();

    Intent intentForGAPPAdvisory();

    Intent intentForPrivacyPolicy();

    Intent intentForTermsDialogActivity();

    Intent intentForTermsOfService();

    Intent intentForUserAgreement();

    boolean isGAPPAdvisoryRequired();

    void startDownloadOfLatestAgeVerificationData();

    String textForEndUserLicenseAgreementButton();

    String textForPrivacyPolicyButton();

    String textForRealNameSensitiveDialog();

    String textForTermsOfServiceButton();

    String textForUserAgreementButton();

    void userRequestedRetryDownload();
}
