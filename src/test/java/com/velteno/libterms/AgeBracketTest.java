/*
 * Runs one accept per row and reads back the bracket string stored under userAgeCompliance. A
 * session is built, the age is handed to the TermsActivityObservable singleton and the accept
 * event is fired.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.content.Context;

import com.velteno.libterms.ui.TermsActivityObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import testsupport.Game;
import testsupport.Recorder;

import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT;
import static org.junit.Assert.assertEquals;

/**
 * The age bracket stored for the game after an accept, by level and accepted age.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AgeBracketTest {

    /**
     * Only AGE_SENSITIVE splits on age in these rows, 13 giving over and 12 under; AGE_GATED at 12
     * and adult content at 5 still store over, and child-safe content at 30 stores under.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} at {1}")
    public static Collection<Object[]> brackets() {
        return Arrays.asList(new Object[][]{
                {TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, 13, "over"},
                {TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, 12, "under"},
                {TERMS_COMPLIANCE_LEVEL_AGE_GATED, 12, "over"},
                {TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT, 30, "under"},
                {TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT, 5, "over"},
        });
    }

    private final Terms.TermsComplianceLevel level;
    private final int age;
    private final String bracket;

    public AgeBracketTest(Terms.TermsComplianceLevel level, int age, String bracket) {
        this.level = level;
        this.age = age;
        this.bracket = bracket;
    }

    @Test
    public void acceptStoresTheBracket() {
        Activity game = Game.start();
        Recorder recorder = new Recorder();
        // The session is kept in no variable; the test relies on constructing it alone to hook it
        // to the accept event fired below.
        new TermsImpl(game, recorder, recorder, null, false, level, null, false, null);

        // The age is set before the event because the event itself carries no age.
        TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
        TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);

        // Reads the preferences file directly, so the assert pins the file name, key and string
        // values, not just the SharedData API.
        assertEquals(bracket, game.getSharedPreferences("VeltenoSharedData", Context.MODE_PRIVATE).getString("userAgeCompliance", null));
    }
}
