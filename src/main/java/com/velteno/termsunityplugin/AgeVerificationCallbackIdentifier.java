package com.velteno.termsunityplugin;

/**
 * The callbacks Unity can register for; an ordinal is the id Unity passes to
 * TermsUnity.registerForTermsNotification.
 */
public enum AgeVerificationCallbackIdentifier {
    PENDING_DIALOG_DISPLAY,
    CRITERIA_MET,
    CRITERIA_NOT_MET,
    GAPP_ADVISORY_PENDING_DIALOG_DISPLAY,
    COUNTRY_REQUIRES_IMPRESSUM,
    COUNTRY_IS_REAL_NAME_SENSITIVE,
    TERMS_CALLBACK_LAST_ITEM
}
