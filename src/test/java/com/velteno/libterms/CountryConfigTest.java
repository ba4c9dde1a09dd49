/*
 * For each country the lookup answers, starts a Unity session with nothing stored and checks the
 * downloaded config, the stored EU flag and check date, and the Unity messages and GAPP flag that
 * follow. The expected flags match the country lists in MaxmindResult: DE is EU and needs the
 * impressum, FR is EU only, US is neither and CN is the only real-name and GAPP country.
 */
package com.velteno.libterms;

import com.fenvelio.immersivemode.ImmersiveActivity;
import com.velteno.libterms.config.SharedData;
import com.velteno.termsunityplugin.TermsUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import testsupport.Game;
import testsupport.Lookup;
import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A session with no stored config downloads the config for the device's country.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CountryConfigTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> countries() {
        return Arrays.asList(new Object[][]{
                {"DE", true, true, false},
                {"FR", true, false, false},
                {"US", false, false, false},
                {"CN", false, false, true},
        });
    }

    private final String country;
    private final boolean eu;
    private final boolean impressum;
    private final boolean china;

    public CountryConfigTest(String country, boolean eu, boolean impressum, boolean china) {
        this.country = country;
        this.eu = eu;
        this.impressum = impressum;
        this.china = china;
    }

    @Test
    public void sessionDownloadsTheConfigOfTheCountry() throws Exception {
        ImmersiveActivity game = Game.start();
        Lookup.answering(country);
        try {
            TermsUnity unity = Game.unity(game);
            // The watch starts before initialise so it captures the download that initialise
            // launches.
            Lookup download = Lookup.watch();
            unity.initialiseTermsSessionOnUIThread(false, false, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
            // Nothing is stored right after initialise returns, so the download completes later
            // and finished() is needed before reading its results.
            assertNull(Game.stored(game).getLastTermsConfig());

            assertTrue(download.finished());
            SharedData stored = Game.stored(game);
            assertEquals(country, stored.getLastTermsConfig().getCountryCode());
            assertEquals(eu, stored.getEuDialogText());
            assertTrue(stored.getMillisSinceLastCheckedDate() >= 0);
            List<String> received = Unity.messages();
            // Unity messages carry the callback name after "Terms " and end with a space.
            assertEquals(impressum, received.contains("Terms COUNTRY_REQUIRES_IMPRESSUM "));
            assertEquals(china, received.contains("Terms COUNTRY_IS_REAL_NAME_SENSITIVE "));
            assertEquals(china, received.contains("Terms GAPP_ADVISORY_PENDING_DIALOG_DISPLAY "));
            assertEquals(china, unity.isGAPPAdvisoryRequired());
        } finally {
            // Stopping in finally keeps the answering lookup from serving later tests even when an
            // assert fails.
            Lookup.stop();
        }
    }
}
