/*
 * Drives TermsUnity under Robolectric the way Unity scripts would. Each test starts a fresh game
 * activity, registers every callback for the object "Terms", opens sessions and reads back the
 * messages collected by Unity.messages(). A country lookup answering US runs during each test.
 * Tests that need no download store a freshly checked config first. Tests that download start a
 * watch before initialising, then wait on it. Accepting the dialog is simulated by raising the
 * accept event on TermsActivityObservable.
 */
package com.velteno.termsunityplugin;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelio.immersivemode.ImmersiveActivity;
import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.GAPPActivity;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import testsupport.Game;
import testsupport.Lookup;
import testsupport.Screens;
import testsupport.Unity;

import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsUnityTest {

    private ImmersiveActivity game;

    /**
     * Game.start first removes observers left by earlier tests, so sessions from one test cannot
     * react to another's events; the lookup then places every caller in US.
     */
    @Before
    public void startGame() throws Exception {
        game = Game.start();
        Lookup.answering("US");
    }

    /**
     * Shuts the lookup server so none stays running after a test.
     */
    @After
    public void stopLookup() {
        Lookup.stop();
    }

    /**
     * Each call builds a new TermsUnity with every callback id registered, so a message reads as
     * "Terms" followed by the callback's name.
     */
    private TermsUnity unity() {
        return Game.unity(game);
    }

    /**
     * Simulates accepting the dialog at the given age: the age is put on the observable before the
     * accept event is raised.
     */
    private static void accept(int age) {
        TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
        TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
    }

    @Test
    public void firstSessionAsksForTheDialogAndTheAcceptLastsAcrossStarts() throws Exception {
        TermsUnity unity = unity();
        // The watch starts before initialising so the download's finish event cannot be missed;
        // nothing is stored yet, so this first session downloads.
        Lookup download = Lookup.watch();
        unity.initialiseTermsSessionOnUIThread(false, false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
        assertEquals(Arrays.asList("Terms PENDING_DIALOG_DISPLAY "), Unity.messages());
        // finished() idles the main looper until the download reports, then returns whether it
        // succeeded.
        assertTrue(download.finished());

        // An accept at age 20 under the age-sensitive level is expected to produce CRITERIA_MET.
        accept(20);
        assertEquals("Terms CRITERIA_MET ", Unity.messages().get(1));

        // A second TermsUnity with the same arguments reports CRITERIA_MET at once instead of a
        // pending dialog, which shows the accept was stored.
        TermsUnity nextStart = unity();
        nextStart.initialiseTermsSessionOnUIThread(false, false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
        assertEquals(Arrays.asList("Terms PENDING_DIALOG_DISPLAY ", "Terms CRITERIA_MET ", "Terms CRITERIA_MET "), Unity.messages());
    }

    @Test
    public void onlyTheNewestSessionHearsTheAccept() {
        // A config stored as just checked lets the session start without a download, so there is
        // nothing to wait for.
        Lookup.stored(game, new TermsConfig());
        TermsUnity unity = unity();
        unity.initialiseTermsSessionOnUIThread(false, false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
        // Initialising twice on the same TermsUnity opens two sessions; the single CRITERIA_MET
        // after the accept shows the first session no longer reacts.
        unity.initialiseTermsSessionOnUIThread(false, false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
        accept(20);
        assertEquals(Arrays.asList("Terms PENDING_DIALOG_DISPLAY ", "Terms PENDING_DIALOG_DISPLAY ", "Terms CRITERIA_MET "), Unity.messages());
    }

    @Test
    public void customSkinKeepsTheLayoutsOwnStyling() {
        Lookup.stored(game, new TermsConfig());
        TermsUnity unity = unity();
        unity.initialiseTermsSessionOnUIThread(false, true, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
        unity.showTermsUIOnUIThread();
        // The screen is built from the intent the game just started, as Android would launch it.
        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Screens.view finds "velteno_mainLayout"; a null background means no style was applied
        // over the layout.
        assertNull(Screens.view(screen, "mainLayout").getBackground());
    }

    @Test
    public void badIdsAreIgnoredAndAnEmptyObjectGetsNothing() {
        Lookup.stored(game, new TermsConfig());
        // A bare TermsUnity, so only the three registrations below exist.
        TermsUnity unity = new TermsUnity(game);
        // -1 and the TERMS_CALLBACK_LAST_ITEM ordinal lie outside the usable callback ids, and the
        // third uses an empty object name; none of the three may produce a message.
        unity.registerForTermsNotification(-1, "Terms", "Met");
        unity.registerForTermsNotification(AgeVerificationCallbackIdentifier.TERMS_CALLBACK_LAST_ITEM.ordinal(), "Terms", "Met");
        unity.registerForTermsNotification(AgeVerificationCallbackIdentifier.CRITERIA_MET.ordinal(), "", "Met");

        unity.initialiseTermsSessionOnUIThread(true, false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT.ordinal(), false, null);
        assertEquals(Collections.<String>emptyList(), Unity.messages());
    }

    @Test
    public void textsAndLinksExistOnlyDuringASession() {
        Lookup.stored(game, new TermsConfig());
        TermsUnity unity = unity();
        // Before any session the texts and links are null and no advisory is required.
        assertNull(unity.textForPrivacyPolicyButton());
        assertNull(unity.urlForPrivacyPolicy());
        assertFalse(unity.isGAPPAdvisoryRequired());

        unity.initialiseTermsSessionOnUIThread(true, false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT.ordinal(), false, game.getPackageName());
        assertEquals("Privacy Policy", unity.textForPrivacyPolicyButton());
        assertEquals("User Agreement", unity.textForUserAgreementButton());
        assertEquals("Please confirm your real name to keep playing.", unity.textForRealNameSensitiveDialog());
        assertEquals("https://terms.example/privacy-policy", unity.urlForPrivacyPolicy());
        assertEquals("https://terms.example/user-agreement", unity.urlForUserAgreement());

        // A Terms from the factory exposes the link intents directly; each must be a VIEW intent
        // flagged to start in a new task.
        Terms terms = com.velteno.libterms.TermsFactory.getInstance(game, unity, true,
                TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT, null, false, null);
        for (Intent link : Arrays.asList(terms.intentForPrivacyPolicy(), terms.intentForEndUserLicenseAgreement(), terms.intentForTermsOfService())) {
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // The terms-of-service and EULA buttons are expected to show the user agreement text.
        assertEquals(terms.textForUserAgreementButton(), terms.textForTermsOfServiceButton());
        assertEquals(terms.textForUserAgreementButton(), terms.textForEndUserLicenseAgreementButton());

        // Closing the session makes the getters return null again and clears the advisory
        // requirement.
        unity.closeTermsSessionOnUIThread();
        assertNull(unity.textForUserAgreementButton());
        assertNull(unity.textForRealNameSensitiveDialog());
        assertNull(unity.urlForUserAgreement());
        assertFalse(unity.isGAPPAdvisoryRequired());
    }

    @Test
    public void chinaSessionShowsTheAdvisoryForTheConfiguredTime() throws Exception {
        TermsUnity unity = unity();
        Lookup download = Lookup.watch();
        // With the fourth argument true, the advisory is required at once even though the lookup
        // answers US, and the pending-advisory message follows the download.
        unity.initialiseTermsSessionOnUIThread(true, false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT.ordinal(), true, null);
        assertTrue(unity.isGAPPAdvisoryRequired());
        // The result is not checked; the call only waits for the download to end.
        download.finished();
        assertTrue(Unity.messages().contains("Terms GAPP_ADVISORY_PENDING_DIALOG_DISPLAY "));

        TermsConfig advisory = new TermsConfig();
        advisory.setShouldDisplayChinaAdvisory(true);
        advisory.setChinaAdvisoryDisplaySeconds(5);
        // This session starts from a stored config that asks for a 5-second advisory; the fourth
        // argument is false, so the advisory comes from the config alone.
        Lookup.stored(game, advisory);
        unity.initialiseTermsSessionOnUIThread(true, false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT.ordinal(), false, null);
        unity.showGAPPAdvisoryOnUIThread();
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(GAPPActivity.class.getName(), shown.getComponent().getClassName());

        ActivityController<GAPPActivity> gapp = Robolectric.buildActivity(GAPPActivity.class, shown).setup();
        TextView text = (TextView) ((ViewGroup) gapp.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Healthy gaming advisory"));
        // At 4 of the 5 configured seconds the advisory is still showing; one more second reaches
        // 5 and it finishes.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(gapp.get().isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(gapp.get().isFinishing());

        // Without configured seconds the intent is expected to carry 1000 milliseconds; the
        // getLongExtra default of 0 makes a missing extra fail.
        advisory.setChinaAdvisoryDisplaySeconds(null);
        Lookup.stored(game, advisory);
        unity.initialiseTermsSessionOnUIThread(true, false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT.ordinal(), false, null);
        unity.showGAPPAdvisoryOnUIThread();
        assertEquals(1000, shadowOf(game).getNextStartedActivity().getLongExtra("healthAdvisoryDisplayMillis", 0));
    }

    @Test
    public void sessionOutsideChinaNeedsNoAdvisory() throws Exception {
        TermsUnity unity = unity();
        Lookup download = Lookup.watch();
        // With the fourth argument false and a US lookup, neither the requirement nor the advisory
        // message appears after the download.
        unity.initialiseTermsSessionOnUIThread(true, false, TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT.ordinal(), false, null);
        download.finished();
        assertFalse(unity.isGAPPAdvisoryRequired());
        assertFalse(Unity.messages().contains("Terms GAPP_ADVISORY_PENDING_DIALOG_DISPLAY "));
    }
}
