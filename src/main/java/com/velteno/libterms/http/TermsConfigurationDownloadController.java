package com.velteno.libterms.http;

import com.velteno.libterms.model.TermsConfig;

/**
 * Downloads the terms configuration for this device.
 */
public interface TermsConfigurationDownloadController {

    /**
     * Told the outcome of a download.
     */
    interface TermsConfigControllerListener {
        void termsDownloaded(TermsConfig termsConfig);

        void termsDownloadFailed(String reason);
    }

    void downloadTermsConfiguration(TermsConfigurationRequestParameters parameters,
                                    TermsConfigControllerListener downloadListener);

    TermsConfig getCurrentTermsConfig();
}
