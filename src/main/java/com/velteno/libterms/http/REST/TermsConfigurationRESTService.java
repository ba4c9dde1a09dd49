package com.velteno.libterms.http.REST;

import com.velteno.libterms.http.TermsConfigurationDownloadResult;

/**
 * A web service that answers the terms configuration for this device.
 */
public interface TermsConfigurationRESTService {

    TermsConfigurationDownloadResult downloadConfiguration();
}
