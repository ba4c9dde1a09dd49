package com.velteno.libterms.model;

import java.util.Arrays;
import java.util.List;

/**
 * Turns the country of a Maxmind country lookup into the terms configuration for that country.
 */
public final class MaxmindResult {

    /**
     * The 27 member states of the European Union, which get the EU dialog texts.
     */
    private static final List<String> EU_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private static final List<String> IMPRESSUM_COUNTRIES = Arrays.asList("DE", "AT");

    private static final String CHINA = "CN";

    private static final int CHINA_ADVISORY_DISPLAY_SECONDS = 3;

    /**
     * @param countryCode ISO 3166-1 alpha-2 code, such as "DE".
     */
    public TermsConfig asTermsConfigFromCountry(String countryCode) {
        TermsConfig config = new TermsConfig();
        config.setCountryCode(countryCode);
        config.setEuDialogText(EU_COUNTRIES.contains(countryCode));
        config.setDisplayImpressum(IMPRESSUM_COUNTRIES.contains(countryCode));
        config.setShouldDisplayChinaAdvisory(CHINA.equals(countryCode));
        config.setRealNameSensitive(CHINA.equals(countryCode));
        config.setChinaAdvisoryDisplaySeconds(CHINA_ADVISORY_DISPLAY_SECONDS);
        return config;
    }
}
