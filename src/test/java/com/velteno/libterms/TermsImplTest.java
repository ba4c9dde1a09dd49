/*
 * Builds one session per simulated app start on the same stored data and checks how level changes,
 * earlier accepts and the age of the stored config decide reaccepts, downloads and the reported
 * callback. Each session gets a fresh Recorder, so calls and downloads count only that session.
 */
package com.velteno.libterms;

import android.app.Activity;

import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.MaxmindResult;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsActivityObservable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import testsupport.Game;
import testsupport.Lookup;
import testsupport.Recorder;

import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules a session rests on across app starts: level changes, staleness of the config and the
 * pre-COPPA wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsImplTest {

    private Activity game;
    private Recorder recorder;

    @Before
    public void startGame() {
        game = Game.start();
    }

    private TermsImpl session(boolean preCoppa, Terms.TermsComplianceLevel level) {
        recorder = new Recorder();
        return new TermsImpl(game, recorder, recorder, null, preCoppa, level, null, false, null);
    }

    /**
     * Sets the accepted age on the observable singleton first, since the accept event fired after
     * it carries no age.
     */
    private static void accept(int age) {
        TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
        TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
    }

    private SharedData stored() {
        return Game.stored(game);
    }

    @Test
    public void termsOnlyToAgeGatedForcesReacceptWithAgeZero() {
        // Moving from a terms-only level to AGE_GATED after an accept at 30 makes the user accept
        // again: reaccept is pending, the stored age is reset to 0, the config is flushed, the
        // check date reads -1, the session reports pending and downloads once.
        Lookup.stored(game, new TermsConfig());
        session(false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT);
        accept(30);

        session(false, TERMS_COMPLIANCE_LEVEL_AGE_GATED);
        SharedData sharedData = stored();
        assertTrue(sharedData.getReacceptIsPending());
        assertEquals(Integer.valueOf(0), sharedData.getAgeOfUserOnAccept());
        assertNull(sharedData.getLastTermsConfig());
        assertEquals(Long.valueOf(-1), sharedData.getMillisSinceLastCheckedDate());
        assertEquals(Arrays.asList("pending"), recorder.calls);
        assertEquals(1, recorder.downloads);
    }

    @Test
    public void changesBetweenAgeLevelsForceReacceptOnlyUnderAge() {
        // An accept at 13 carries over to AGE_GATED but one at 12 does not; that pending reaccept
        // stays when going back to AGE_SENSITIVE and is cleared by moving to the child-safe level,
        // which reports met.
        session(false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        accept(13);
        session(false, TERMS_COMPLIANCE_LEVEL_AGE_GATED);
        assertFalse(stored().getReacceptIsPending());
        assertEquals(Arrays.asList("met"), recorder.calls);

        // The accepted age 13 is kept between sessions, so AGE_SENSITIVE reports met without a new
        // accept.
        session(false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        assertEquals(Arrays.asList("met"), recorder.calls);
        accept(12);
        session(false, TERMS_COMPLIANCE_LEVEL_AGE_GATED);
        assertTrue(stored().getReacceptIsPending());
        assertEquals(Arrays.asList("pending"), recorder.calls);

        session(false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        assertTrue(stored().getReacceptIsPending());

        session(false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT);
        assertFalse(stored().getReacceptIsPending());
        assertEquals(Arrays.asList("met"), recorder.calls);
    }

    @Test
    public void configIsDownloadedWhenNeverCheckedStaleOrFlushed() {
        // A fresh stored config means no download; backdating the check 15 days makes the next
        // session download once; after flushCache the stored config is null and the next session
        // downloads again.
        Lookup.stored(game, new TermsConfig());
        session(false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        assertEquals(0, recorder.downloads);

        SharedData sharedData = stored();
        sharedData.setDateLastCheckedDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)));
        sharedData.saveStoredConfig();
        TermsImpl terms = session(false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        assertEquals(1, recorder.downloads);

        // A config is stored again before flushCache so the flush has something to clear.
        Lookup.stored(game, new TermsConfig());
        terms.flushCache();
        assertNull(stored().getLastTermsConfig());
        session(false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        assertEquals(1, recorder.downloads);
    }

    @Test
    public void preCoppaAgeGatedSessionWaitsForTheConfig() {
        // Pre-COPPA AGE_GATED with nothing stored reports nothing until termsDownloaded hands it a
        // config, then reports met.
        TermsImpl terms = session(true, TERMS_COMPLIANCE_LEVEL_AGE_GATED);
        assertEquals(Collections.<String>emptyList(), recorder.calls);

        terms.termsDownloaded(new MaxmindResult().asTermsConfigFromCountry("US"));
        assertEquals(Arrays.asList("met"), recorder.calls);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void plainFullyCompliantIsRefused() {
        // The plain FULLY_COMPLIANT level is refused by the constructor with
        // UnsupportedOperationException.
        session(false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT);
    }
}
