/*
 * Shows the terms acceptance and age gate screen, rendering terms, an age seek bar or both from
 * flags in stored shared data. Every view, string, layout and style is resolved by resource name
 * in the package that getPackageName returns. onCreate inflates the layout, wires listeners,
 * applies a theme and renders the terms and age views. Accepting records the age on
 * TermsActivityObservable and finishes the activity, while a failed age check starts a timed
 * lockdown shown as a non-cancelable dialog. While started, the activity observes TermsObservable
 * and switches a KProgressHUD between loading, failure and hidden; lockdown state and the theme
 * survive recreation through the saved-instance bundle.
 */
package com.velteno.libterms.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.DeviceUtils;
import com.velteno.libterms.utils.GraphicsUtils;
import com.velteno.libterms.utils.LocalisationResourceUtils;
import com.velteno.libterms.utils.StringUtils;
import com.velteno.libterms.utils.TermsLog;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Activity that displays the UI for terms and conditions, and age acceptance (where applicable).
 */
public final class TermsActivity extends Activity implements Observer {

    /**
     * Simple class name, used as the tag for the log calls in this activity.
     */
    private final String logTag = this.getClass().getSimpleName();

    /**
     * True once the criteria-not-met dialog has been shown for a lockdown; onResume uses it to
     * decide whether to dismiss that dialog, and it is carried across recreation under
     * "lockdownDialogWasDisplayed".
     */
    private boolean lockdownDialogShown = false;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct from
     * each other.
     */
    private final int dialogIdNotMet = 1;

    private final int dialogIdDeclineError = 2;

    private final int dialogIdDeclineErrorNoTerms = 3;

    /**
     * Moment the age-failure lockdown ends; null means no lockdown has been started.
     */
    private  Date lockdownExpiry;

    /**
     * Lazily created by getSharedData; updateTermsViews also reads this field directly.
     */
    private SharedData sharedData;

    /**
     * Theme taken from the intent extra or, failing that, the default theme; restoreState then
     * replaces it with a saved copy when one exists.
     */
    private TermsUIConfig uiConfig;

    /**
     * HUD currently on screen, or null; setProgressVisible dismisses it before any replacement, so
     * at most one is held.
     */
    private KProgressHUD progressHud;

    /**
     * Finds a {@link android.view.View} by resource name, using the Velteno resource namespace prefix convention.
     * @param name resource name of the view without the "velteno_" prefix
     * @return view object, or null if no object is found with the name
     */
    private View findViewByName(String name) {
        // getIdentifier returns 0 when no such resource exists, which maps to a null result; the
        // package comes from the overridden getPackageName, so views resolve against the resource
        // package kept in shared data.
        final int identifier = this.getBaseContext().getResources().getIdentifier("velteno_" + name, "id", this.getPackageName());
        return (identifier != 0) ? this.findViewById(identifier) : null;
    }

    /**
     * Creates the two styles of progress dialog, when the library is waiting for data, and when the download fails.
     * @param isFailure Set to {@code true} to show the failure progress dialog, {@code false} to show the loading progress dialog.
     */
    private KProgressHUD createProgressHud(boolean isFailure) {

        final KProgressHUD progressHUD;

        Log.w(this.logTag, "New version 2!");

        // generate button background
        Shape shape = new RectShape ();

        // Outlined white rectangle with a 4px stroke and no fill, used as the retry button
        // background.
        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(shape);

        sd.getPaint().setColor(Color.WHITE);
        sd.getPaint().setStrokeWidth(4f);
        sd.getPaint().setStyle(Paint.Style.STROKE);

        // create button
        Button button = new Button(this);

        // Five spaces on each side widen the button around the localized retry string.
        button.setText("     " + this.getVeltenoString("retry") + "     ");

        // set bg to apply api level is >= 16
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists only from API 16, so older devices keep the default button
            // background.
            button.setBackground(sd);
        }

        button.setTextColor(Color.WHITE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsActivity.this.progressRetryButtonClicked();
            }
        });

        // Both variants use the indeterminate spinner; only the label and, for failure, the custom
        // view and cancel handling differ.
        progressHUD =
            KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        if (isFailure) {
            progressHUD.setLabel(this.getVeltenoString("unableToConnect"));

            // In the failure variant, cancelling the HUD is treated as a retry request, the same
            // as tapping the button.
            progressHUD.setCustomView(button).setCancellable(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.w(TermsActivity.this.logTag, "OnCancel()");
                    TermsActivity.this.progressRetryButtonClicked();
                }
            });
        } else {
            progressHUD.setLabel(getVeltenoString("loading"));
        }

        return progressHUD;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyFullscreenFlag() {
        // Only on API 21 and above; the flag is ORed into the current visibility so flags already
        // set are kept.
        if (DeviceUtils.getInstance().isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.LOLLIPOP)) {
            final int decorViewSystemUiVisibility = this.getWindow().getDecorView().getSystemUiVisibility();

            this.getWindow().getDecorView().setSystemUiVisibility(decorViewSystemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState. It runs at the end of onCreate and again from
     * onRestoreInstanceState, so the same values may be applied twice; a null bundle leaves every
     * field as it is. A restored uiConfig is only stored here, not reapplied to the views.
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // A missing key yields false.
            this.lockdownDialogShown = savedInstanceState.getBoolean("lockdownDialogWasDisplayed");

            // The expiry is restored only when it was saved, which onSaveInstanceState skips for a
            // null or zero time.
            if (savedInstanceState.containsKey("lockdownExpiryTime")) {
                this.lockdownExpiry = new Date(savedInstanceState.getLong("lockdownExpiryTime"));
            }

            if (savedInstanceState.containsKey("termsUIConfig")) {
                this.uiConfig = TermsUIConfig.uiConfigFromList(savedInstanceState.getIntegerArrayList("termsUIConfig"));
            }
        }
    }

    /**
     * Each theme value is optional: a null field leaves the layout's own value in place. Any field
     * that is set needs its matching view in the layout, otherwise the call on that view throws
     * NullPointerException.
     */
    private void applyUiConfig(TermsUIConfig uiConfig) {

        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button acceptButton = (Button) this.findViewByName("acceptButton");

        final TextView ageLabelView = (TextView) this.findViewByName("ageLabelTextView");
        final TextView iAcceptLabelView = (TextView) this.findViewByName("iAcceptLabel");
        
        final LinearLayout mainLayout = (LinearLayout) this.findViewByName("mainLayout");

        final TextView ageSeekBarTextView = (TextView) this.findViewByName("ageSeekBarText");
        final SeekBar ageSeekBar = (SeekBar) this.findViewByName("ageSeekBar");

        if (uiConfig.ageSeekBarTextBackgroundImage != null) {
            ageSeekBarTextView.setBackgroundResource(uiConfig.ageSeekBarTextBackgroundImage);
        }

        if (uiConfig.ageSeekBarThumbImage != null) {
            // Thumb, button and background images are wrapped by GraphicsUtils into state-list
            // drawables built from the resource id.
            ageSeekBar.setThumb(
                GraphicsUtils.createStateListDrawableForButtonUsingResource(this.getBaseContext(), uiConfig.ageSeekBarThumbImage)
            );
        }

        if (uiConfig.ageSeekBarProgressImage != null) {
            ageSeekBar.setProgressDrawable(getResources().getDrawable(uiConfig.ageSeekBarProgressImage));
        }

        if (uiConfig.acceptButtonBackgroundImage != null) {
            GraphicsUtils.setBackground(acceptButton,
                GraphicsUtils.createStateListDrawableForButtonUsingResource(this.getBaseContext(), uiConfig.acceptButtonBackgroundImage)
            );
        }

        if (uiConfig.labelColor != null) {
            // One label colour is applied to both the age label and the terms label.
            ageLabelView.setTextColor(uiConfig.labelColor);
            iAcceptLabelView.setTextColor(uiConfig.labelColor);
        }

        if (uiConfig.linkTextColor != null) {
            iAcceptLabelView.setLinkTextColor(uiConfig.linkTextColor);
        }

        if (uiConfig.acceptButtonTextColor != null) {
            acceptButton.setTextColor(uiConfig.acceptButtonTextColor);
        }

        if (uiConfig.ageSeekBarTextColor != null) {
            ageSeekBarTextView.setTextColor(uiConfig.ageSeekBarTextColor);
        }

        if (uiConfig.activityBackgroundImage != null) {
            GraphicsUtils.setBackground(mainLayout,
                    GraphicsUtils.createStateListDrawableForButtonUsingResource(this.getBaseContext(), uiConfig.activityBackgroundImage));
        }
    }

    /**
     * Requires non-null shared data with both flags set and at least one of them true; otherwise
     * it throws before touching any view. It fills the terms label with localized HTML, picks the
     * accept caption, shows or hides the terms and age views, and wires the decline button.
     * onCreate calls it, and update calls it again after each successful download.
     */
    private void updateTermsViews(final SharedData sharedData) {

        if (sharedData == null) {
            throw new IllegalArgumentException("No shared data");
        } else if (sharedData.getTermAcceptanceRequired() == null) {
            throw new IllegalArgumentException("No terms flag");
        } else if (sharedData.getAgeGateRequired() == null) {
            throw new IllegalArgumentException("No age flag");
        }

        if (!sharedData.getTermAcceptanceRequired() && !sharedData.getAgeGateRequired()) {
            throw new IllegalStateException(
                "Can't show a dialog with neither the terms nor the age gate required. The dialog should only be activated in response to the ageVerificationPendingDialogDisplay() callback."
            );
        }

        // Reads the config through the field rather than the parameter; both callers pass
        // getSharedData(), which has already assigned that field, so both name the same object.
        final String termsString = LocalisationResourceUtils
            .getInstance()
            .getTermsString(
                this.sharedData.getLastTermsConfig(),
                this.getApplicationContext(),
                this.getPackageName(),
                sharedData.getEuDialogText()
            );

        TextView iAcceptLabel = (TextView) this.findViewByName("iAcceptLabel");

        // Set up EULA/Privacy Policy links
        try {

            // onCreate calls this after applyUiConfig, so this colour applies only when the ui
            // config has no linkTextColor.
            if (uiConfig == null || uiConfig.linkTextColor == null) {
                iAcceptLabel.setLinkTextColor(0xFF00FF99);
            }

            // Html.fromHtml turns the terms string into spans; LinkMovementMethod then makes the
            // links in it tappable.
            iAcceptLabel.setText(Html.fromHtml(termsString));

            iAcceptLabel.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (NullPointerException e) {
            // A null view is logged with a hint about the resource folder and rethrown, so the
            // crash still happens but with context; the later catch blocks follow the same rule.
            TermsLog.e(this.logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");

            throw e;
        }

        Button acceptButton = (Button) this.findViewByName("acceptButton");

        Button declineButton = (Button) this.findViewByName("declineButton");

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is chosen at click time from the same shared data; declining never
                // finishes the activity, it only shows an info dialog.
                showDialog(sharedData.getTermAcceptanceRequired() ? dialogIdDeclineError : dialogIdDeclineErrorNoTerms);
            }
        });

        if (sharedData.getTermAcceptanceRequired()) {

            try {

                iAcceptLabel.setVisibility(View.VISIBLE);

                // The EU text flag picks between the two accept captions, e.g. true uses
                // "acceptButton_EU".
                if (sharedData.getEuDialogText() == true) {
                    acceptButton.setText(this.getVeltenoString("acceptButton_EU"));
                } else {
                    acceptButton.setText(this.getVeltenoString("acceptButton_ROW"));
                }
            } catch (NullPointerException e) {
                TermsLog.e(this.logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");

                throw e;
            }

        } else {

            try {
                // Without terms the label is removed from layout (GONE, not INVISIBLE) and the
                // button gets the no-terms caption.
                iAcceptLabel.setVisibility(View.GONE);

                acceptButton.setText(this.getVeltenoString("acceptButtonNoTerms"));
            } catch (NullPointerException e) {
                TermsLog.e(this.logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");

                throw e;
            }
        }

        // Set up age gate
        TextView ageSeekBarText = (TextView) this.findViewByName("ageSeekBarText");

        SeekBar ageSeekBar = (SeekBar) this.findViewByName("ageSeekBar");
        
        TextView ageLabelTextView = (TextView) this.findViewByName("ageLabelTextView");

        // Age label, seek bar and its value text are always shown or hidden together.
        if (sharedData.getAgeGateRequired()) {

            try {
                ageLabelTextView.setVisibility(View.VISIBLE);

                ageSeekBar.setVisibility(View.VISIBLE);
                ageSeekBarText.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                TermsLog.e(
                    logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?"
                );

                throw e;
            }

        } else {

            try {

                ageLabelTextView.setVisibility(View.GONE);

                ageSeekBar.setVisibility(View.GONE);
                ageSeekBarText.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");

                throw e;
            }
        }
    }

    /**
     * Attempts to retrieve a localized string for the current Velteno resource namespace with the given key, if one exists. If a string cannot be found, this method returns {@code null}.
     * @param name base name of the string without the "velteno_" prefix.
     * @return String object specified by this method, or {@code null} if the string doesn't exist.
     */
    private String getVeltenoString(String name) {
        // Same lookup as findViewByName but for strings; an id of 0 gives null instead of a failed
        // getString call.
        final int identifer = this.getBaseContext().getResources().getIdentifier("velteno_" + name, "string", this.getPackageName());
        return (identifer != 0) ? this.getString(identifer) : null;
    }

    /**
     * Must run before updateAcceptButtonState, because it sets the age text that getAgeFromSeekBar
     * checks before reading the seek bar.
     */
    private void setupListeners() {

        Button acceptButton = (Button) this.findViewByName("acceptButton");

        try {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    TermsActivity.this.onAcceptPressed();
                }
            });

        } catch (NullPointerException e) {
            TermsLog.e(this.logTag,
                "NullPointerException thrown updating the accept button UI component - is the Terms library res folder up-to-date? vbuild-19"
            );

            throw e;
        }

        final TextView ageTextView = (TextView) this.findViewByName("ageSeekBarText");
        try {
            // A non-blank start value, so getAgeFromSeekBar reads the seek bar progress instead of
            // returning 0 early.
            ageTextView.setText("0");

        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the age textfield UI component - is the Terms library res folder up-to-date?");

            throw e;
        }

        SeekBar ageSeekBar = (SeekBar) this.findViewByName("ageSeekBar");

        try {
            // The maximum is captured once when the listener is attached; a later change of the
            // seek bar's max is not seen by the listener.
            final int maxProgress = ageSeekBar.getMax();

            ageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

                    // Values at the maximum show a plus sign, e.g. with a max of 18 a value of 18
                    // shows "18+"; other values show the plain number.
                    if (value >= maxProgress) {
                        ageTextView.setText(value + "+");

                    } else {
                        ageTextView.setText(value + "");
                    }

                    // Re-evaluated on every change, so moving the seek bar away from 0 enables
                    // accept.
                    TermsActivity.this.updateAcceptButtonState();
                }

                public void onStartTrackingTouch(SeekBar seekBar) { }

                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

        } catch (NullPointerException e) {
            TermsLog.e(
                logTag,
                "NullPointerException thrown updating the age seek bar UI component - is the Terms library res folder up-to-date?"
            );

            throw e;
        }
    }

    /**
     * Disabled only when the age gate is required and the age reads 0; with no age gate the button
     * stays enabled. Runs from onCreate, onResume and each seek bar change.
     */
    private void updateAcceptButtonState() {

        final Button acceptButton = (Button) this.findViewByName("acceptButton");

        boolean shouldBeDisabled = false;

        if ((this.getAgeFromSeekBar() == 0) && this.getSharedData().getAgeGateRequired()) {
            shouldBeDisabled = true;
        }

        try {

            acceptButton.setEnabled(!shouldBeDisabled);

            acceptButton.setFocusable(!shouldBeDisabled);

            // Alpha 50 of 255 dims the background of a disabled button; a button with no
            // background drawable throws here.
            acceptButton.getBackground().setAlpha(shouldBeDisabled ? 50 : 255);

        } catch (NullPointerException e) {
            TermsLog.e(
                this.logTag,
                "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?"
            );

            throw e;
        }
    }

    /**
     * Returns 0 when the text view is missing, its text is blank, or the seek bar is missing;
     * otherwise the seek bar progress, not the parsed text.
     */
    private Integer getAgeFromSeekBar() {

        final TextView ageSeekBarTextView = (TextView) this.findViewByName("ageSeekBarText");

        if ((ageSeekBarTextView == null) || (ageSeekBarTextView.getText() == null) || StringUtils.isBlank(ageSeekBarTextView.getText().toString())) {
            return 0;
        }

        try {
            final SeekBar ageSeekBar = (SeekBar) this.findViewByName("ageSeekBar");

            return ageSeekBar.getProgress();

        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * The wait comes from the last terms config when it has one, else the global default. Example:
     * a wait of 30 seconds sets the expiry to now plus 30,000 ms.
     */
    private void startLockdown() {

        int lockdownSeconds = ServerConfig.GLOBAL_DEFAULT_WAIT_TIME_SECONDS;

        TermsConfig lastTermsConfig = this.getSharedData().getLastTermsConfig();

        if ((lastTermsConfig != null) && (lastTermsConfig.getAgeFailureWaitTime() != null)) {
            lockdownSeconds = this.getSharedData().getLastTermsConfig().getAgeFailureWaitTime();
        }

        this.lockdownExpiry = new Date();

        this.lockdownExpiry.setTime(this.lockdownExpiry.getTime() + TimeUnit.SECONDS.toMillis(lockdownSeconds));
    }

    private boolean isLockdownActive() {
        // Active only while the expiry is strictly later than now; a null expiry means inactive.
        return (this.lockdownExpiry != null) && (this.lockdownExpiry.getTime() > new Date().getTime());
    }

    /**
     * Accept succeeds when the age passes isAgeAllowed or shared data allows passing under age;
     * both paths store the age on the singleton before notifying, so observers can read it during
     * the event. Otherwise a lockdown starts and the not-met dialog is shown, leaving the activity
     * open.
     */
    private void onAcceptPressed() {

        // Read before the check; with no age gate this is whatever the hidden seek bar holds.
        Integer age = this.getAgeFromSeekBar();

        if (this.isAgeAllowed()) {
            TermsActivityObservable.getInstance().setAgeOnAcceptance(age);

            TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);

            this.finish();

        } else if (this.getSharedData().getCanPassUnderAge()) {
            TermsActivityObservable.getInstance().setAgeOnAcceptance(age);

            TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);

            this.finish();

        } else {
            this.startLockdown();

            this.lockdownDialogShown = true;

            this.showDialog(dialogIdNotMet);
        }
    }

    /**
     * With an age gate, the config's required age is used when present, with -1 marking "none" and
     * falling back to the global minimum. Example: required age 16 with the seek bar at 15 gives
     * false, at 16 gives true. A config value of -1 also falls back.
     */
    private boolean isAgeAllowed() {
        // If no age gate is required, any age is allowed
        if (this.getSharedData().getAgeGateRequired() == false) {
            return true;
        }

        Integer userAge = this.getAgeFromSeekBar();

        Integer requiredAge = -1;

        if ((this.getSharedData().getLastTermsConfig() != null) && (this.getSharedData().getLastTermsConfig().getAgeRequired() != null)) {
            requiredAge = this.getSharedData().getLastTermsConfig().getAgeRequired();
        }

        int minimumAge = ServerConfig.GLOBAL_MINIMUM_AGE;
        if (requiredAge != -1) {
            minimumAge = requiredAge;
        }

        return userAge >= minimumAge;
    }

    /**
     * Created and loaded from storage on first use only; later calls return the same instance, and
     * update reloads it explicitly after a download.
     */
    private SharedData getSharedData() {

        if (this.sharedData == null) {
            this.sharedData = new SharedData(this.getApplicationContext());

            this.sharedData.loadStoredConfig();
        }

        return this.sharedData;
    }

    public void configDownloadRestarted() {
        this.setProgressVisible(true, false);
    }

    public void configFailedToDownload() {
        this.setProgressVisible(true, true);
    }

    /**
     * Every resource lookup in this activity, including the layout and dialog style, resolves in
     * the package held by shared data or its default.
     */
    @Override
    public String getPackageName() {
        return this.getSharedData().getResourcePackageNameOrDefault();
    }

    /**
     * Back sends the user to the home screen; super is not called, so back never finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);

        homeIntent.addCategory(Intent.CATEGORY_HOME);

        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.startActivity(homeIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final View scrollView = this.findViewByName("scrollView");

        // The listener removes itself on the first layout pass after the change, so it fires once
        // per configuration change; removeGlobalOnLayoutListener is the older name of
        // removeOnGlobalLayoutListener.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any view lookup, listeners must set the age text before
        // updateAcceptButtonState reads it, and saved state is read last so it overrides the
        // intent theme.
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String packageName = this.getPackageName();

        // A missing "terms" layout in the resolved package is fatal rather than leaving an empty
        // screen.
        int terms_layout_id = this.getBaseContext().getResources().getIdentifier("terms", "layout", packageName);

        if (terms_layout_id == 0) {
            throw new IllegalStateException("Failed to obtain terms layout resource (package " + packageName + ")");
        }

        this.setContentView(terms_layout_id);

        // Optional theme passed by the caller as an integer list; when absent the default theme
        // below is used.
        ArrayList<Integer> uiConfigIntegerList = this.getIntent().getIntegerArrayListExtra("uiConfig");
        if (uiConfigIntegerList != null) {
            this.uiConfig = TermsUIConfig.uiConfigFromList(uiConfigIntegerList);
        }

        this.setupListeners();

        this.updateAcceptButtonState();

        // Initial HUD follows shared data: loading while waiting for data, the failure variant
        // when it says to go straight to retry.
        this.setProgressVisible(this.getSharedData().getIsWaitingForData(), this.getSharedData().getIsStraightToRetry());

        if (this.uiConfig == null) {
            this.uiConfig = DefaultTheme.createDefaultTheme(this, packageName);
        }

        // The default theme may still be null, in which case the layout's own styling remains.
        if (this.uiConfig != null) {
            this.applyUiConfig(this.uiConfig);
        }

        this.updateTermsViews(this.getSharedData());

        this.restoreState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with deleteObserver in onStop, so a screen the user returns to hears the download
        // again.
        TermsObservable.getInstance().addObserver(this);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Builds the three managed dialogs for showDialog; the style id is 0 when "termstheme" is
        // missing, and an unknown dialog id returns null.
        int styleId = this.getBaseContext().getResources().getIdentifier("termstheme", "style", this.getPackageName());

        switch (id) {

            case dialogIdNotMet:
                InfoDialog dialog = new InfoDialog(this, styleId, this.uiConfig, this.getPackageName());

                dialog.setMessage(this.getVeltenoString("criteriaNotMetDescription"));

                // Not cancelable, so the dialog stays until onResume dismisses it after the
                // lockdown ends.
                dialog.setCancelable(false);

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Menu and search keys are consumed.
                        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                            return true;
                        }

                        // Back sends the user home while the dialog stays up; returning false lets
                        // normal key handling run, which does not close a non-cancelable dialog.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            Intent startMain = new Intent(Intent.ACTION_MAIN);

                            startMain.addCategory(Intent.CATEGORY_HOME);

                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            TermsActivity.this.startActivity(startMain);
                        }

                        return false;
                    }
                });

                return dialog;

            case dialogIdDeclineError:
                dialog = new InfoDialog(this, styleId, this.uiConfig, this.getPackageName());

                dialog.setMessage(this.getVeltenoString("declineErrorDescription"));

                dialog.setAcceptButton(this.getVeltenoString("declineErrorButton"));

                return dialog;

            case dialogIdDeclineErrorNoTerms:
                dialog = new InfoDialog(this, styleId, this.uiConfig, this.getPackageName());

                dialog.setMessage(this.getVeltenoString("declineErrorDescriptionNoTerms"));

                dialog.setAcceptButton(this.getVeltenoString("declineErrorButton"));

                return dialog;
        }

        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lockdown expiry is checked only here, so a lockdown that ends while the activity is in
        // the foreground clears its dialog on the next resume.
        if (!this.isLockdownActive() && this.lockdownDialogShown) {
            this.dismissDialog(dialogIdNotMet);
        }

        this.updateAcceptButtonState();

        applyFullscreenFlag();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // A zero time is treated as unset, so restoreState finds no expiry key.
        if ((this.lockdownExpiry != null) && (this.lockdownExpiry.getTime() != 0)) {
            outState.putLong("lockdownExpiryTime", this.lockdownExpiry.getTime());
        }

        outState.putBoolean("lockdownDialogWasDisplayed", this.lockdownDialogShown);

        if (this.uiConfig != null) {
            // Stored as an integer list, the same form the intent extra uses.
            outState.putIntegerArrayList("termsUIConfig", this.uiConfig.uiConfigAsArrayList());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        TermsObservable.getInstance().deleteObserver(this);
    }

    /**
     * Only notifies observers; the HUD on screen is not changed by this call, only by later calls
     * such as configDownloadRestarted.
     */
    public void progressRetryButtonClicked() {
        TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.USER_REQUESTED_RETRY_DOWNLOAD);
    }

    /**
     * Always dismisses the current HUD first. Example: (true, false) shows loading, (anything,
     * true) shows the failure variant with retry, (false, false) leaves none.
     */
    public void setProgressVisible(boolean isWaiting, boolean isFailure) {
        if (this.progressHud != null) {
            this.progressHud.dismiss();
            this.progressHud = null;
        }

        if (!isWaiting && !isFailure) {
            Log.i(this.logTag, "not showing progress hud");
            return;
        }

        Log.i(this.logTag, "showing progress hud [isFailure " + isFailure + "]");

        this.progressHud = this.createProgressHud(isFailure).show();
    }

    @Override
    public void update(Observable observable, final Object arg) {

        // Both casts throw ClassCastException for any other observable or for an arg that is not a
        // TermsObservable.Events.
        final TermsObservable termsObservable = (TermsObservable) observable;

        Log.i(this.logTag, "TermsObservable - " + termsObservable);

        // Observable notifies on the caller's thread, so view work is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch ((TermsObservable.Events) arg) {

                    case TERMS_DOWNLOAD_FINISHED:
                        Log.d(logTag, "Terms download finished, success: " + termsObservable.downloadWasSuccessful());

                        // On success the HUD is hidden, the same SharedData instance reloads its
                        // stored config, and the views are rebuilt from it; on failure the retry
                        // HUD is shown.
                        if (termsObservable.downloadWasSuccessful()) {
                            setProgressVisible(false, false);

                            getSharedData().loadStoredConfig();

                            updateTermsViews(getSharedData());

                        } else {
                            configFailedToDownload();
                        }
                        break;

                    case CONFIG_DOWNLOAD_RESTARTED:
                        configDownloadRestarted();
                        break;

                    default:
                        // Do Nothing
                }
            }
        });
    }
}
