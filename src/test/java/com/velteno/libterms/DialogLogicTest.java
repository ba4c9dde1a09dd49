/*
 * Builds a session for every pre/post-COPPA and compliance level pair with a config already
 * stored, then checks the three requirement flags written to SharedData, the single callback the
 * constructor reports and that no download was started.
 */
package com.velteno.libterms;

import android.app.Activity;

import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import testsupport.Game;
import testsupport.Lookup;
import testsupport.Recorder;

import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT;
import static org.junit.Assert.assertEquals;

/**
 * The pre/post-COPPA by compliance level table: what the session needs and what it reports at
 * once, with a config already downloaded.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DialogLogicTest {

    /**
     * Pre-COPPA rows need neither terms nor age gate and report met, except AGE_SENSITIVE, which
     * reports notMet. Post-COPPA rows all need terms and report pending, and only the two age
     * levels add the age gate. canPassUnderAge is false only for AGE_GATED and for pre-COPPA
     * child-safe and adult content.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "preCoppa={0} {1}")
    public static Collection<Object[]> table() {
        return Arrays.asList(new Object[][]{
                {true, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT, false, false, false, "met"},
                {true, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT, false, false, false, "met"},
                {true, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, false, false, true, "notMet"},
                {true, TERMS_COMPLIANCE_LEVEL_AGE_GATED, false, false, false, "met"},
                {false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT, true, false, true, "pending"},
                {false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT, true, false, true, "pending"},
                {false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, true, true, true, "pending"},
                {false, TERMS_COMPLIANCE_LEVEL_AGE_GATED, true, true, false, "pending"},
        });
    }

    private final boolean preCoppa;
    private final Terms.TermsComplianceLevel level;
    private final boolean terms;
    private final boolean ageGate;
    private final boolean canPassUnderAge;
    private final String reported;

    public DialogLogicTest(boolean preCoppa, Terms.TermsComplianceLevel level, boolean terms, boolean ageGate,
                           boolean canPassUnderAge, String reported) {
        this.preCoppa = preCoppa;
        this.level = level;
        this.terms = terms;
        this.ageGate = ageGate;
        this.canPassUnderAge = canPassUnderAge;
        this.reported = reported;
    }

    @Test
    public void sessionNeedsAndReports() {
        Activity game = Game.start();
        // Storing a config up front keeps the constructor from downloading, which the last assert
        // confirms with 0 downloads.
        Lookup.stored(game, new TermsConfig());
        Recorder recorder = new Recorder();
        // The Recorder is passed twice, so both its call list and its download count come from
        // this one session.
        new TermsImpl(game, recorder, recorder, null, preCoppa, level, null, false, null);

        SharedData stored = Game.stored(game);
        assertEquals(terms, stored.getTermAcceptanceRequired());
        assertEquals(ageGate, stored.getAgeGateRequired());
        assertEquals(canPassUnderAge, stored.getCanPassUnderAge());
        // The list must hold exactly one entry, so the constructor reports once and synchronously.
        assertEquals(Arrays.asList(reported), recorder.calls);
        assertEquals(0, recorder.downloads);
    }
}
