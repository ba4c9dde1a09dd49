package com.velteno.libterms;

/**
 * Receives the outcome of a Terms session.
 */
public interface TermsListener {

    void ageVerificationCriteriaMet();

    void ageVerificationCriteriaNotMet();

    void ageVerificationPendingDialogDisplay();

    void countryIsRealNameSensitive();

    void countryRequiresImpressum();

    void gappAdvisoryPendingDialogDisplay();
}
