/*
 * Checks the flags that MaxmindResult.asTermsConfigFromCountry sets on its TermsConfig for nine
 * country codes, using each code as the assertion message so a failure names the country.
 */
package com.velteno.libterms.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MaxmindResultTest {

    private static void assertCountry(String country, boolean eu, boolean impressum, boolean china) {
        TermsConfig config = new MaxmindResult().asTermsConfigFromCountry(country);
        assertEquals(country, config.getCountryCode());
        assertEquals(country, eu, config.getEuDialogText());
        assertEquals(country, impressum, config.getDisplayImpressum());
        assertEquals(country, china, config.getShouldDisplayChinaAdvisory());
        // Real-name sensitivity must match the China flag, so both are checked against the same
        // argument.
        assertEquals(country, china, config.getRealNameSensitive());
        // The display seconds must be set for every code, not only where the advisory shows.
        assertNotNull(country, config.getChinaAdvisoryDisplaySeconds());
    }

    @Test
    public void countryDecidesEuTextsImpressumAndChinaRules() {
        // Only DE and AT expect an impressum, while FR and SE get the EU text alone.
        assertCountry("DE", true, true, false);
        assertCountry("AT", true, true, false);
        assertCountry("FR", true, false, false);
        assertCountry("SE", true, false, false);
        assertCountry("GB", false, false, false);
        assertCountry("CH", false, false, false);
        assertCountry("US", false, false, false);
        // Only CN turns on the China rules, and HK stays off.
        assertCountry("CN", false, false, true);
        assertCountry("HK", false, false, false);
    }
}
