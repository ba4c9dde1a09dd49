/*
 * Exercises the lookup that picks the config's country: a failed lookup is tried three times and
 * then falls back to the device locale's country, a not-found answer is not retried, and with no
 * locale country the session waits for a user retry. The last two tests check that
 * startAsyncDownload refreshes data never checked or 15 days old and leaves data checked an hour
 * ago alone. Failed attempts are counted by log lines under one tag.
 */
package com.velteno.libterms;

import android.app.Activity;

import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import testsupport.Game;
import testsupport.Lookup;
import testsupport.Recorder;

import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Retries, fallbacks and the background refresh of the terms config.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Activity game;

    @Before
    public void startGame() {
        game = Game.start();
    }

    @After
    public void stopLookup() {
        // Stopping after each test keeps a lookup set up by one test from answering the next.
        Lookup.stop();
    }

    private Terms session() {
        return TermsFactory.getInstance(game, new Recorder(), false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, null, false, null);
    }

    private SharedData stored() {
        return Game.stored(game);
    }

    private static int lookupWarnings() {
        return ShadowLog.getLogsForTag("MaxmindRestletServiceController").size();
    }

    @Test
    public void unreachableLookupIsTriedThreeTimesThenTheLocaleDecides() throws Exception {
        Lookup.down();
        // FRANCE gives the locale country FR, which TermsConfigurationRequestParameters keeps as
        // the fallback used after the three failed tries.
        Locale.setDefault(Locale.FRANCE);
        Lookup download = Lookup.watch();
        session();
        assertTrue(download.finished());
        assertEquals(3, lookupWarnings());
        assertEquals("FR", stored().getLastTermsConfig().getCountryCode());
    }

    @Test
    public void notFoundIsNotRetried() throws Exception {
        Lookup.serving("192.0.2.0/24 FR");
        Lookup download = Lookup.watch();
        session();
        assertTrue(download.finished());
        // One warning means one attempt; the stored country is US, not the FR of the only served
        // range.
        assertEquals(1, lookupWarnings());
        assertEquals("US", stored().getLastTermsConfig().getCountryCode());
    }

    @Test
    public void failureWithoutLocaleCountryWaitsForTheRetry() throws Exception {
        Lookup.down();
        // ENGLISH has no country, so the request's localeCountry is null and no fallback exists;
        // the download stays unfinished and the session flags that it is waiting to retry.
        Locale.setDefault(Locale.ENGLISH);
        Lookup download = Lookup.watch();
        Terms terms = session();
        assertFalse(download.finished());
        assertTrue(stored().getIsWaitingForData());
        assertTrue(stored().getIsStraightToRetry());

        Lookup.answering("DE");
        download = Lookup.watch();
        terms.userRequestedRetryDownload();
        // restarted shows that the user retry launched a new download rather than reusing the
        // failed one.
        assertTrue(download.restarted);
        assertTrue(download.finished());
        assertEquals("DE", stored().getLastTermsConfig().getCountryCode());
        assertFalse(stored().getIsWaitingForData());
    }

    @Test
    public void backgroundRefreshStoresNeverCheckedData() throws Exception {
        Recorder recorder = new Recorder();
        TermsImpl terms = new TermsImpl(game, recorder, recorder, null, false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, null, false, null);
        Lookup.answering("FR");
        Lookup download = Lookup.watch();
        terms.startAsyncDownload();
        assertTrue(download.finished());
        assertEquals("FR", stored().getLastTermsConfig().getCountryCode());
        assertTrue(stored().getMillisSinceLastCheckedDate() >= 0);

        Lookup.down();
        SharedData sharedData = stored();
        // Backdating the check 15 days with the lookup down makes the refresh start a download
        // that has not finished when checked.
        sharedData.setDateLastCheckedDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)));
        sharedData.saveStoredConfig();
        download = Lookup.watch();
        new TermsImpl(game, recorder, recorder, null, false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, null, false, null).startAsyncDownload();
        assertFalse(download.finished());
    }

    @Test
    public void backgroundRefreshLeavesFreshDataAlone() throws Exception {
        TermsConfig config = new TermsConfig();
        config.setCountryCode("SE");
        Lookup.stored(game, config);
        SharedData sharedData = stored();
        sharedData.setDateLastCheckedDate(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)));
        sharedData.saveStoredConfig();
        Lookup.down();

        Lookup download = Lookup.watch();
        ((TermsImpl) session()).startAsyncDownload();
        assertTrue(download.finished());
        // No warnings and the unchanged SE show that no lookup was tried, while the watch still
        // reports finished.
        assertEquals(0, lookupWarnings());
        assertEquals("SE", stored().getLastTermsConfig().getCountryCode());
    }
}
