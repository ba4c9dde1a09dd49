/*
 * Each call builds a new TermsImpl from its arguments, so callers only ever hold the Terms
 * interface. The private constructor keeps the factory from being instantiated.
 */
package com.velteno.libterms;

import android.app.Activity;

/**
 * Creates Terms sessions.
 */
public final class TermsFactory {

    private TermsFactory() {
    }

    public static Terms getInstance(Activity activity, TermsListener listener, boolean preCoppa,
                                    Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig,
                                    boolean isChina, String resourcePackageName) {
        return new TermsImpl(activity, listener, preCoppa, complianceLevel, uiConfig, isChina, resourcePackageName);
    }
}
