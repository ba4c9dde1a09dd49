/*
 * Opens TermsActivity for sessions of several levels and checks what the screen shows and what
 * follows each action: the age gate's seek bar and accept button, the callbacks and stored bracket
 * after an accept, the lock-down dialog after an under-age accept on AGE_GATED, the EU and
 * rest-of-world texts, the decline dialogs, the label links and the retry HUD after a failed
 * download. Most tests build the screen from a post-COPPA session whose config is already stored,
 * so no download runs.
 */
package com.velteno.libterms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvelio.immersivemode.ImmersiveActivity;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.termsunityplugin.TermsUnity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import testsupport.Game;
import testsupport.Lookup;
import testsupport.ManagedDialogs;
import testsupport.Recorder;
import testsupport.Unity;

import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.texts;
import static testsupport.Screens.view;
import static testsupport.Screens.withText;

/**
 * The terms screen: age gate, accept, lock-down, decline, links and the download HUD.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class TermsScreenTest {

    private ImmersiveActivity game;
    private Recorder recorder;

    @Before
    public void startGame() {
        game = Game.start();
    }

    @After
    public void stopLookup() {
        Lookup.stop();
    }

    /**
     * Opens the screen of a post-COPPA session whose config is already downloaded.
     */
    private ActivityController<TermsActivity> screen(Terms.TermsComplianceLevel level, TermsConfig config) {
        // Storing the config before the session is built stops the constructor from downloading,
        // so the screen opens with that config.
        Lookup.stored(game, config);
        recorder = new Recorder();
        TermsImpl terms = new TermsImpl(game, recorder, recorder, null, false, level, null, false, null);
        // setup() runs create, start and resume, so the screen is fully shown on return.
        return Robolectric.buildActivity(TermsActivity.class, terms.intentForTermsDialogActivity()).setup();
    }

    private static TermsConfig config(boolean eu) {
        TermsConfig config = new TermsConfig();
        config.setEuDialogText(eu);
        return config;
    }

    private String storedBracket() {
        return game.getSharedPreferences("VeltenoSharedData", Context.MODE_PRIVATE).getString("userAgeCompliance", null);
    }

    /**
     * Sets the age through the seek bar before clicking, since accept stays disabled while the bar
     * is at 0.
     */
    private static void chooseAgeAndAccept(TermsActivity screen, int age) {
        ((SeekBar) view(screen, "ageSeekBar")).setProgress(age);
        view(screen, "acceptButton").performClick();
    }

    @Test
    public void unityOpensTheAgeGateAndAnAcceptReportsMet() {
        Lookup.stored(game, new TermsConfig());
        TermsUnity unity = Game.unity(game);
        unity.initialiseTermsSessionOnUIThread(false, false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
        unity.showTermsUIOnUIThread();
        // showTermsUIOnUIThread starts the screen's intent on the game activity; the test takes
        // that intent and builds the screen from it.
        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

        TextView label = view(screen, "iAcceptLabel");
        SeekBar ageBar = view(screen, "ageSeekBar");
        TextView age = view(screen, "ageSeekBarText");
        Button accept = view(screen, "acceptButton");
        // Before any age is chosen the bar reads 0 and accept is disabled; moving the bar sets the
        // text and enables accept.
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
        assertEquals(View.VISIBLE, ageBar.getVisibility());
        assertEquals("0", age.getText().toString());
        assertFalse(accept.isEnabled());

        ageBar.setProgress(ageBar.getMax());
        // At the bar's maximum the text is that maximum followed by a plus sign.
        assertEquals(ageBar.getMax() + "+", age.getText().toString());
        chooseAgeAndAccept(screen, 20);
        assertEquals("20", age.getText().toString());
        assertTrue(accept.isEnabled());

        // Unity gets pending when the session starts and met after the accept at 20, in that
        // order.
        assertEquals(Arrays.asList("Terms PENDING_DIALOG_DISPLAY ", "Terms CRITERIA_MET "), Unity.messages());
        assertEquals("over", storedBracket());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenTakesTheSkinTheSessionWasGiven() {
        Lookup.stored(game, new TermsConfig());
        TermsUIConfig skin = new TermsUIConfig();
        skin.labelColor = 0xFF336699;
        skin.ageSeekBarTextColor = 0xFF993366;
        Intent intent = TermsFactory.getInstance(game, new Recorder(), false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, skin, false, null)
                .intentForTermsDialogActivity();
        // The skin's integer list travels in the uiConfig extra, and the screen applies the label
        // and age text colours from it.
        assertEquals(skin.uiConfigAsArrayList(), intent.getIntegerArrayListExtra("uiConfig"));

        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        assertEquals(0xFF336699, ((TextView) view(screen, "ageLabelTextView")).getCurrentTextColor());
        assertEquals(0xFF993366, ((TextView) view(screen, "ageSeekBarText")).getCurrentTextColor());
    }

    @Test
    public void underAgeOnAgeSensitivePassesAsNotMet() {
        TermsActivity screen = screen(TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, new TermsConfig()).get();
        chooseAgeAndAccept(screen, 9);
        // An under-age accept on AGE_SENSITIVE is let through: the stored bracket is under, notMet
        // follows pending and the screen closes.
        assertEquals(Arrays.asList("pending", "notMet"), recorder.calls);
        assertEquals("under", storedBracket());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void underAgeOnAgeGatedLocksTheScreenUntilTheWaitEnds() throws Exception {
        TermsConfig config = new TermsConfig();
        // A wait of 1 keeps the lock through the immediate pause and resume and a recreate, and
        // has ended after the 1100 ms sleep.
        config.setAgeFailureWaitTime(1);
        ActivityController<TermsActivity> controller = screen(TERMS_COMPLIANCE_LEVEL_AGE_GATED, config);
        chooseAgeAndAccept(controller.get(), 9);
        // On AGE_GATED an under-age accept reports nothing beyond pending and keeps the screen
        // open behind a lock-down dialog that cannot be cancelled.
        assertEquals(Arrays.asList("pending"), recorder.calls);
        assertFalse(controller.get().isFinishing());

        Dialog lockDown = ShadowDialog.getLatestDialog();
        assertTrue(lockDown.isShowing());
        assertTrue(texts(lockDown).contains("Sorry, you cannot play this game. Please try again later."));
        assertFalse(shadowOf(lockDown).isCancelable());

        controller.pause().resume();
        assertTrue(lockDown.isShowing());
        // After recreate the new activity shows the lock-down again, so the wait survives the
        // activity being rebuilt.
        controller.recreate();
        lockDown = ShadowDialog.getLatestDialog();
        assertTrue(lockDown.isShowing());

        Thread.sleep(1100);
        // The wait is checked on resume: the resume after the sleep is the one that dismisses the
        // dialog.
        controller.pause().resume();
        assertFalse(lockDown.isShowing());
    }

    @Test
    public void termsOnlyLevelsShowEuOrRowTextsWithoutAgeGate() {
        // Terms-only levels hide the age controls and enable accept at once; the EU config uses
        // consent wording and the other config accept wording.
        TermsActivity screen = screen(TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT, config(true)).get();
        assertEquals(View.VISIBLE, view(screen, "iAcceptLabel").getVisibility());
        assertEquals(View.GONE, view(screen, "ageSeekBar").getVisibility());
        assertEquals(View.GONE, view(screen, "ageLabelTextView").getVisibility());
        assertTrue(((TextView) view(screen, "iAcceptLabel")).getText().toString().startsWith("I consent to the processing"));
        assertEquals("I consent", ((Button) view(screen, "acceptButton")).getText().toString());
        assertTrue(view(screen, "acceptButton").isEnabled());

        screen = screen(TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT, config(false)).get();
        assertTrue(((TextView) view(screen, "iAcceptLabel")).getText().toString().startsWith("I have read and accept"));
        assertEquals("I accept", ((Button) view(screen, "acceptButton")).getText().toString());

        view(screen, "declineButton").performClick();
        Dialog decline = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("You need to accept the Privacy Policy and the User Agreement to play.", "OK"), texts(decline));
        withText(decline, "OK").performClick();
        assertFalse(decline.isShowing());
    }

    @Test
    public void ageGateWithoutTermsHidesTheLabel() {
        TermsConfig noTerms = new TermsConfig();
        // With terms not required on AGE_GATED the label is hidden, the button reads Continue and
        // the decline message asks only to continue.
        noTerms.setRequiresTermsAccept(false);
        TermsActivity screen = screen(TERMS_COMPLIANCE_LEVEL_AGE_GATED, noTerms).get();
        assertEquals(View.GONE, view(screen, "iAcceptLabel").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "ageSeekBar").getVisibility());
        assertEquals("Continue", ((Button) view(screen, "acceptButton")).getText().toString());

        view(screen, "declineButton").performClick();
        assertEquals(Arrays.asList("You need to continue to play.", "OK"), texts(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void labelLinksOpenThePrivacyPolicyAndUserAgreement() {
        TermsActivity screen = screen(TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT, config(false)).get();
        TextView label = view(screen, "iAcceptLabel");
        Spanned text = (Spanned) label.getText();
        // The label holds two URLSpans and no raw anchor tags, so the HTML is rendered rather than
        // shown; the first span covers Privacy Policy.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertFalse(text.toString().contains("<a"));

        // Clicking a span starts an ACTION_VIEW intent for its address, the privacy policy first
        // and the user agreement second.
        links[0].onClick(label);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://terms.example/privacy-policy", opened.getDataString());
        links[1].onClick(label);
        assertEquals("https://terms.example/user-agreement", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedDownloadShowsRetryHudUntilADownloadWorks() throws Exception {
        Lookup.down();
        // With an English locale there is no fallback country, so the failed download stays
        // unfinished and the screen opens on the retry HUD.
        Locale.setDefault(Locale.ENGLISH);
        Lookup download = Lookup.watch();
        TermsFactory.getInstance(game, new Recorder(), false, TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, null, false, null);
        assertFalse(download.finished());

        ActivityController<TermsActivity> controller = Robolectric.buildActivity(TermsActivity.class).setup();
        TermsActivity screen = controller.get();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Retry", "Unable to connect"), texts(hud));

        download = Lookup.watch();
        // Cancelling the HUD counts as a retry: a new download starts and a Loading HUD is shown,
        // and when that fails a new retry HUD replaces it, which is why the Loading one is second
        // to last.
        hud.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(download.restarted);
        assertFalse(download.finished());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(Arrays.asList("Loading…"), texts(shown.get(shown.size() - 2)));
        hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals(Arrays.asList("Retry", "Unable to connect"), texts(hud));

        // The screen is stopped and restarted before the Retry click, and the HUD held from before
        // that still triggers a download.
        controller.pause().stop().restart().resume();
        Lookup.answering("DE");
        download = Lookup.watch();
        withText(hud, "Retry").performClick();
        // Once the DE download finishes the Loading HUD is hidden and the label shows the EU
        // consent text that DE gets.
        assertTrue(download.finished());
        assertEquals(Arrays.asList("Loading…"), texts(ShadowDialog.getLatestDialog()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) view(screen, "iAcceptLabel")).getText().toString().startsWith("I consent to the processing"));
    }
}
