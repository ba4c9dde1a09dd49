package com.velteno.libterms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.velteno.libterms.config.VeltenoSharedDataHandler;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.REST.Restlet.MaxmindRestletServiceController;
import com.velteno.libterms.http.TermsConfigurationDownloadController;
import com.velteno.libterms.http.TermsConfigurationDownloadControllerAsyncImpl;
import com.velteno.libterms.http.TermsConfigurationDownloadResult;
import com.velteno.libterms.http.TermsConfigurationRequestParameters;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.GAPPActivity;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.libterms.ui.TermsTextIntentProvider;
import com.velteno.libterms.utils.DeviceUtils;
import com.velteno.libterms.utils.LocalisationResourceUtils;
import com.velteno.libterms.utils.TermsLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT;
import static com.velteno.libterms.Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT;

/**
 * TermsImpl acts as the API to the Terms SDK.
 */
public final class TermsImpl implements Terms, TermsConfigurationDownloadController.TermsConfigControllerListener, Observer {
    public static final String BUILD = "build-19";
    /**
     * 14 days, which is 1,209,600,000 ms.
     */
    private final static long CONFIG_STALE_MILLIS = TimeUnit.DAYS.toMillis(14L);
    /**
     * 1 second, which is 1000 ms.
     */
    private final static long DEFAULT_ADVISORY_MILLIS = TimeUnit.SECONDS.toMillis(1L);
    //Read when reporting whether the download was successful or not.
    private static boolean downloadHadError;
    /**
     * The session registered with TermsActivityObservable; each new session takes its place.
     */
    private static TermsImpl observingSession;
    private final Activity activity;
    private final WeakReference<TermsListener> listenerRef;
    //Fields
    /**
     * If the Age Verification dialog has already been shown
     */
    private boolean ageVerificationDialogShown = false;
    /**
     * Game's compliance state
     */
    private Terms.TermsComplianceLevel complianceLevel;
    /**
     * Controller to get the latest config from the servers.
     */
    private TermsConfigurationDownloadController configController;
    /**
     * Tells whether we started some flow from inside Terms (display age gate or terms dialog) already.
     */
    private boolean dialogFlowStarted = false;

    private DeviceUtils deviceUtils;
    private boolean gappAdvisoryNotified = false;
    private boolean isChina;
    /**
     * Flag saying if we're waiting for data at the moment.
     */
    private boolean isDownloadingAgeData = false;

    /**
     * Helper class for locale checks.
     */
    private LocalisationResourceUtils localisationUtils;

    /**
     * Whether the game is running pre-COPPA.
     */
    private boolean preCoppa = false;
    private SharedData sharedData;
    private VeltenoSharedDataHandler sharedDataHandler;

    private TermsUIConfig uiConfig;

    private boolean downloadFailed = false;

    private TermsConfigurationDownloadResult lastDownloadResult;

    /**
     * Maps the level to the stored bracket. Example: AGE_SENSITIVE with the minimum age reached
     * gives "over", without it "under". Unknown levels are logged and treated as "over".
     */
    private String getAgeBracketKey(TermsComplianceLevel complianceLevel, boolean hasUserReachedMinimumAge) {
        switch (complianceLevel) {
            case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
                if (hasUserReachedMinimumAge) {
                    return "over";
                } else {
                    return "under";
                }
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
            case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT:
                return "over";
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT:
                return "under";
            default:
                TermsLog.e("Terms", "Unsupported compliance level: " + complianceLevel);
                return "over";
        }
    }

    /**
     * Public Constructor
     *
     * @param activity         Activity used for getting String resources, used by the IntentProviders,
     *                         and an argument to Download Controllers.
     * @param listener         Listener to get notifications back about Terms state.
     * @param preCoppa         Flag to see if we're running pre coppa (true) or post coppa (false)
     * @param complianceLevel  Compliance level the game is designed for.
     * @param uiConfig         The UI configuration
     * @param isChina          TRUE if running in a China region. FALSE otherwise.
     * @param resourcePkgNname Name of the package resources for the application.
     */
    public TermsImpl(Activity activity, TermsListener listener, boolean preCoppa,
                     Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, boolean isChina,
                     final String resourcePkgNname) {
        this(activity, listener, null, null, preCoppa, complianceLevel, uiConfig, isChina, resourcePkgNname);
    }

    TermsImpl(Activity activity, TermsListener listener, TermsConfigurationDownloadController configController,
              SharedData sharedData, boolean preCoppa, TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, boolean isChina,
              final String resourcePkgNname) {
        this(activity, listener, configController, sharedData, preCoppa, complianceLevel, uiConfig, isChina,
                resourcePkgNname, new VeltenoSharedDataHandler(activity), LocalisationResourceUtils.getInstance(), DeviceUtils.getInstance());
    }

    /**
     * Constructor with injected dependencies.
     *
     * @param activity         Activity used for getting String resources, used by the IntentProviders,
     *                         and an argument to Download Controllers.
     * @param listener         Listener to get notifications back about Terms state.
     * @param configController Controller to get the configuration from the servers.
     * @param sharedData       Shared data object with stored configuration for Terms.
     * @param preCoppa         Flag to see if we're running pre coppa (true) or post coppa (false)
     * @param complianceLevel  Compliance level the game is designed for.
     * @param sharedDataHandler
     * @param localisationUtils
     * @param deviceUtils
     */
    TermsImpl(Activity activity, TermsListener listener, TermsConfigurationDownloadController configController,
              SharedData sharedData, boolean preCoppa, TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, boolean isChina,
              final String resourcePkgNname, VeltenoSharedDataHandler sharedDataHandler, LocalisationResourceUtils localisationUtils, 
              DeviceUtils deviceUtils) {
        TermsLog.d("Terms", "Terms constructing [" +
                "listener " + listener + "]" +
                "[configController " + configController + "]" +
                "[preCoppa " + preCoppa + "]" +
                "[isChina " + isChina + "]" +
                "[resPkg " + resourcePkgNname + "]" +
                "[cmpLvl " + complianceLevel.name() + "]");

        //Catch developer errors early.
        if (listener == null)
            throw new IllegalArgumentException("TermsListener must be set on construction of Terms");

        if (activity == null)
            throw new IllegalArgumentException("No activity");

        if (sharedDataHandler == null)
            throw new IllegalArgumentException("VeltenoSharedDataHandler must be set on construction of Terms");

        // FULLY_COMPLIANT is rejected here, and handleComplianceDisplay throws for it as well.
        if (TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT == complianceLevel)
            throw new UnsupportedOperationException("Fully Compliant compliance level is no longer supported. " +
                    "Please change the compliance level to Fully Compliant Child Safe or Adult Content");

        this.isChina = isChina;
        this.uiConfig = uiConfig;

        // Registers for accept and retry events from the terms screen, handled in update(). The
        // observable holds its observers strongly, so the previous session is removed here;
        // otherwise it would never be collected and would handle the same events again.
        TermsActivityObservable.getInstance().deleteObserver(observingSession);
        observingSession = this;
        TermsActivityObservable.getInstance().addObserver(this);

        // Held weakly, and every notification is dropped if the listener has been collected, so
        // the caller must keep its own reference.
        listenerRef = new WeakReference<>(listener);
        this.localisationUtils = localisationUtils;
        this.deviceUtils = deviceUtils;
        this.activity = activity;
        this.configController = configController;
        this.preCoppa = preCoppa;
        this.complianceLevel = complianceLevel;

        this.sharedData = sharedData;
        if (this.sharedData == null) {
            this.sharedData = new SharedData(this.activity);
        }

        // Loads stored values before changing one, so the save writes them back together with the
        // package name.
        this.sharedData.loadStoredConfig();
        this.sharedData.setResourcePackageName(resourcePkgNname);
        this.sharedData.saveStoredConfig();

        this.sharedDataHandler = sharedDataHandler;

        //Do we need to mark for a reaccept because of a compliance level change?
        handleComplianceLevelChange(this.sharedData, complianceLevel);

        refreshConfigIfStale(this.sharedData);

        // Saves the acceptance and age gate flags that isTermsDialogRequired() reads below, so it
        // must come before the age bracket and listener steps.
        populateDialogLogic(this.sharedData);

        populateGappAdvisory(this.sharedData);

        //In this case, we need to wait for server result before reporting back
        //since we can't be sure if they are an underage or not
        //If it's preCOPPA and age gated, then we wait for server result.
        //If it's preCOPPA and age gated, but the terms aren't required to be displayed
        // we can start as optimistically like the other logic flows below.
        if (!isPreCoppaAgeGatedWithoutDownload()
                && !isTermsDialogRequired()) {
            setUserAgeCompliance();
        }

        informListenerIfDialogRequired();

        TermsLog.publicAPI("Terms",
                "*** [TermsSDK] " + BUILD +
                        " v1.0 build 0 (release) ***");
    }

    /**
     * Get a string from the resources provided
     *
     * @param resourceFileName name of the string resource, without its prefix
     * @return the string we want...freshly gotten
     */
    private String getResourceString(String resourceFileName) {
        Context context = activity.getApplicationContext();
        if (context == null) {
            TermsLog.e("Terms", "Invalid context when trying to find string from resources");
            return null;
        }

        // The name gets the "velteno_" prefix, so "privacyPolicyButton" looks up
        // "velteno_privacyPolicyButton" in the stored resource package or its default.
        int identifier = context.getResources().getIdentifier("velteno_" + resourceFileName, "string", sharedData.getResourcePackageNameOrDefault());

        // getIdentifier returns 0 when no such resource exists; callers then get null, as they do
        // when there is no context.
        if (identifier == 0) {
            TermsLog.w("Terms", "Failed to find identifier for string with id velteno_" + resourceFileName + " from resources in package " + sharedData.getResourcePackageNameOrDefault());
            return null;
        }

        return context.getString(identifier);
    }

    /**
     * Check if the locale is simplified Chinese - Locale.CHINA is either
     * traditional (hong kong / macao etc) or simple Chinese, and thus not an
     * accurate test.
     *
     * @param locale
     * @return TRUE if locale is simplified Chinese - false otherwise
     */
    private boolean isSimplifiedChineseLocale(Locale locale) {
        String simpleChineseLanguage = Locale.SIMPLIFIED_CHINESE.getLanguage();
        String simpleChineseCountry = Locale.SIMPLIFIED_CHINESE.getCountry();

        boolean isSimplifiedChineseScript = isHansScript(locale);

        // The language must match Simplified Chinese, and either the country or the Hans script
        // must too. Example: zh_TW with Hans script passes, plain zh_TW does not.
        return (locale.getLanguage().equals(simpleChineseLanguage)) &&
                (locale.getCountry().equals(simpleChineseCountry)
                        || isSimplifiedChineseScript);
    }

    /**
     * Check if last known configuration is out of date, if so, then ask for an update.
     *
     * @param sharedData
     */
    private void refreshConfigIfStale(SharedData sharedData) {
        Long millisSinceLastCheck = sharedData.getMillisSinceLastCheckedDate();
        // -1 counts as stale, as does anything older than 14 days (1,209,600,000 ms). The
        // controller reports back through termsDownloaded or termsDownloadFailed.
        if (millisSinceLastCheck == -1 || millisSinceLastCheck > CONFIG_STALE_MILLIS) {
            TermsLog.d("Terms", "Starting TermsConfigurationDownloadController...");

            // Created lazily, so an injected controller is used as given.
            if (configController == null)
                configController = createConfigController();

            String url = getTermsServerUrl();
            TermsLog.d("Terms", "Using Server URL: " + url);

            String gameName = deviceUtils.getApplicationName(activity);

            TermsConfigurationRequestParameters lookupParams = new TermsConfigurationRequestParameters(
                    activity, this.sharedData, url, preCoppa, complianceLevel, gameName, localisationUtils);

            configController.downloadTermsConfiguration(lookupParams, this);
        } else {
            TermsLog.d("Terms", "TermsConfig is up-to-date");
        }
    }

    /**
     * We check if the compliance level is now different from the last recorded one.
     * If so, record that, flush the caches and set a flag stating that we need a reaccept from the user.
     * This must happen first, before determining if we know the user's age or not.
     *
     * @param sharedData      Shared Data that holds the configuration.
     * @param complianceLevel Compliance level the developer has set.
     */
    private void handleComplianceLevelChange(SharedData sharedData, TermsComplianceLevel complianceLevel) {
        //Reset if compliance level has changed
        TermsComplianceLevel previousLevel = sharedData.getPreviousTermsComplianceLevel();

        // On the first run there is nothing to compare, so the level is only recorded.
        if (previousLevel == null) {//First run, record current values
            sharedData.setPreviousTermsComplianceLevel(complianceLevel);
            sharedData.saveStoredConfig();

        } else if (previousLevel != complianceLevel) {
            TermsLog.w("Terms", "Compliance level change detected!");

            //Local helper
            boolean userHasReachedMinimumAge = ageOldEnough();

            //Clear out the config date check, config and force a reaccept of TOS if needed
            sharedData.setDateLastCheckedDate(null);
            sharedData.setLastTermsConfig(null);
            // Cleared first so that any level change not listed below, for example AGE_SENSITIVE
            // to FULLY_COMPLIANT_CHILD_SAFE_CONTENT, ends with no pending reaccept.
            sharedData.setReacceptIsPending(false);

            if (previousLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ||
                    previousLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT ||
                    previousLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT) {
                //Coming from either WITHOUT known age, force reaccept, and reset known age
                //We know this since we will require a re-accept to know their age
                if (complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE ||
                        complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
                    sharedData.setReacceptIsPending(true);
                    // Age 0 makes ageOldEnough() false unless the minimum age is 0, so the user
                    // counts as underage until they accept again.
                    sharedData.setAgeOfUserOnAccept(0);
                }
            } else if (previousLevel == TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE &&
                    complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_GATED) {//Coming from AS to AG
                if (userHasReachedMinimumAge) {
                    //Do nothing, user currently older than age limit
                } else {//If user is younger than the age limit, force a reaccept
                    sharedData.setReacceptIsPending(true);
                }
            } else if (previousLevel == TERMS_COMPLIANCE_LEVEL_AGE_GATED &&
                    complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE) {//Coming from AG to AS
                if (userHasReachedMinimumAge) {
                    //Do nothing, user currently older than age limit
                } else {//If user is younger than the age limit, force a reaccept
                    sharedData.setReacceptIsPending(true);
                }
            }

            if (sharedData.getReacceptIsPending()) {
                TermsLog.w("Terms", "Compliance level change necessitates a re-display of the dialog");
            }

            sharedData.setPreviousTermsComplianceLevel(complianceLevel);
            sharedData.saveStoredConfig();
        }
    }

    /**
     * Checks if the impressum is required to be displayed
     *
     * @param termsConfig
     */
    private void handleImpressum(TermsConfig termsConfig) {
        // A missing config or flag counts as false, so the impressum is only reported when the
        // server asks for it.
        Boolean displayImpressum = false;

        if (termsConfig != null && termsConfig.getDisplayImpressum() != null) {
            displayImpressum = termsConfig.getDisplayImpressum();
        }

        if (displayImpressum) {
            //TODO: We notify every time the bit is set. Should we be suppressing this notification until there is some change?
            notifyCountryRequiresImpressum();
        }
    }

    /**
     * Populates the shared data with whether terms acceptance and the age gate are required
     * and whether an underage user can pass, overridden by the last server config if there is one.
     *
     * @param sharedData
     */
    private void populateDialogLogic(SharedData sharedData) {
        boolean termsAcceptanceRequired = false;
        boolean ageGateRequired = false;
        boolean canPassUnderMinimumAge = false;

        //Populate if terms should be displayed
        if (preCoppa &&
                (complianceLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ||
                        complianceLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT ||
                        complianceLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT)) {
            //Pre-coppa, FC = tau
            TermsLog.d("Terms", "Dialog logic: pre-coppa & fully compliant - tau");

            termsAcceptanceRequired = false;
            ageGateRequired = false;
            canPassUnderMinimumAge = false;
        } else if (preCoppa && complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE) {
            //Pre-coppa, AS = taU
            TermsLog.d("Terms", "Dialog logic: pre-coppa & age sensitive - taU");

            termsAcceptanceRequired = false;
            ageGateRequired = false;
            canPassUnderMinimumAge = true;
        } else if (preCoppa && complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
            //Pre-coppa, AG = tau
            TermsLog.d("Terms", "Dialog logic: pre-coppa & age gated - tau");

            termsAcceptanceRequired = false;
            ageGateRequired = false;
            canPassUnderMinimumAge = false;
        } else if (!preCoppa && (complianceLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ||
                complianceLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT ||
                complianceLevel == TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT)) {
            //Post-coppa, FC = TaU
            TermsLog.d("Terms", "Dialog logic: post-coppa & fully compliant - TaU");

            termsAcceptanceRequired = true;
            ageGateRequired = false;
            canPassUnderMinimumAge = true;
        } else if (!preCoppa && complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE) {
            //Post-coppa, AS = TAU
            TermsLog.d("Terms", "Dialog logic: post-coppa & age sensitive - TAU");

            termsAcceptanceRequired = true;
            ageGateRequired = true;
            canPassUnderMinimumAge = true;
        } else if (!preCoppa && complianceLevel == TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
            //Post-coppa, AG = TAu
            TermsLog.d("Terms", "Dialog logic: post-coppa & age gated - TAu");

            termsAcceptanceRequired = true;
            ageGateRequired = true;
            canPassUnderMinimumAge = false;
        }//else - leave as the default false values

        //Override bits with server config if possible
        TermsConfig lastTermsConfig = this.sharedData.getLastTermsConfig();
        if (lastTermsConfig != null) {
            if (lastTermsConfig.getAgeRequired() != null && lastTermsConfig.getAgeRequired() == 0 && ageGateRequired) {
                TermsLog.w("Terms", "Dialog logic: Server override - disabled age gate");
                ageGateRequired = false;
            }

            if (lastTermsConfig.getRequiresTermsAccept() != null && lastTermsConfig.getRequiresTermsAccept() == false && termsAcceptanceRequired) {
                TermsLog.w("Terms", "Dialog logic: Server override - disabled terms acceptance");
                termsAcceptanceRequired = false;
            }

            if (lastTermsConfig.getRequiresTermsAccept() != null && lastTermsConfig.getRequiresTermsAccept() == true && !termsAcceptanceRequired) {
                TermsLog.w("Terms", "Dialog logic: Server override - enabled terms acceptance");
                termsAcceptanceRequired = true;
            }

            if (lastTermsConfig.getEuDialogText() != null) {
                sharedData.setEuDialogText(lastTermsConfig.getEuDialogText());
                TermsLog.w("Terms", "Dialog logic: Server override - EU dialog text " + lastTermsConfig.getEuDialogText());
            } else {
                TermsLog.w("Terms", "Dialog logic: Defaulting dialog to text to ROW as have no data");
            }
        }

        sharedData.setTermAcceptanceRequired(termsAcceptanceRequired);
        sharedData.setAgeGateRequired(ageGateRequired);
        sharedData.setCanPassUnderAge(canPassUnderMinimumAge);
        sharedData.saveStoredConfig();
    }

    /**
     * Checks if we should be displaying the GAPP advisory or not.
     * Chinese versions must display on start.
     * Otherwise the server config decides; if it doesn't specify, we look at the device locale.
     *
     * @param termsConfig
     * @return TRUE if we should display the GAPP advisory when the game launches
     */
    private boolean shouldDisplayChinaAdvisory(TermsConfig termsConfig) {
        // A China build always shows the advisory; elsewhere a server value wins over the device
        // locale.
        if (isChina) {
            return true;
        } else {
            Locale deviceLocale = localisationUtils.deviceLocale();

            if (termsConfig != null && termsConfig.getShouldDisplayChinaAdvisory() != null) {
                return termsConfig.getShouldDisplayChinaAdvisory();
            } else {
                return isSimplifiedChineseLocale(deviceLocale);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isHansScript(Locale locale) {
        // Locale.getScript() only exists from Lollipop onward, so older devices always report no
        // Hans script.
        boolean isLollipop = deviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.LOLLIPOP);
        boolean isSimplifiedChineseScript = false;
        if (isLollipop) {
            isSimplifiedChineseScript = locale.getScript().equals("Hans");
        }
        return isSimplifiedChineseScript;
    }

    /**
     * Checks if data is still fresh or old and requires updating.
     */
    private void refreshAgeVerificationData() {
        long timeSinceLastUpdate = sharedData.getMillisSinceLastCheckedDate();

        // -1 (never checked) counts as stale, as does anything older than 14 days.
        if (timeSinceLastUpdate == -1 || timeSinceLastUpdate > CONFIG_STALE_MILLIS) {
            //If no, set data waiting and notify
            isDownloadingAgeData = true;
            startDownloadOfLatestAgeVerificationData();
        } else {
            //If yes, inform that we have data
            isDownloadingAgeData = false;
            Log.d(this.getClass().getSimpleName(), "TermsConfig is up to date");
        }
    }

    /**
     * Populate the SharedData object with whether the GAPP advisory is required.
     *
     * @param sharedData
     */
    private void populateGappAdvisory(SharedData sharedData) {
        sharedData.setGappAdvisoryRequired(shouldDisplayChinaAdvisory(sharedData.getLastTermsConfig()));
        sharedData.saveStoredConfig();
    }

    /**
     * Checks if we know if the user needs real name confirmation.
     *
     * @param termsConfig
     */
    private void handleRealNameSensitive(TermsConfig termsConfig) {
        // Defaults to true, so the listener is told unless the server config explicitly says
        // false; handleImpressum defaults the other way.
        Boolean realNameSensitive = true;

        if (termsConfig != null && termsConfig.getRealNameSensitive() != null) {
            realNameSensitive = termsConfig.getRealNameSensitive();
        }

        if (realNameSensitive) {
            //TODO: We notify every time the bit is set. Should we be suppressing this notification until there is some change?
            notifyCountryRealNameSensitive();
        }
    }

    /**
     * Creates the Maxmind download service.
     *
     * @return
     */
    private MaxmindRestletServiceController createMaxmindService() {
        return new MaxmindRestletServiceController();
    }

    /**
     * Populate the shared data object with stored state of waiting for terms config or failed download
     *
     * @param sharedData
     */
    private void populateWaitingState(SharedData sharedData) {
        // Downloading gives waiting and no retry; failed and not downloading gives waiting and
        // straight to retry; neither clears both.
        sharedData.setIsWaitingForData(isDownloadingAgeData || downloadFailed);
        sharedData.setIsStraightToRetry(!isDownloadingAgeData && downloadFailed);
        sharedData.saveStoredConfig();
    }

    /**
     * Get the time we need to display the GAPP advisory for in milliseconds as specified in the server config.
     *
     * @return
     */
    private long getChinaAdvisoryDisplayMillis() {
        long healthAdvisoryDisplayMillis = DEFAULT_ADVISORY_MILLIS;

        TermsConfig termsConfig = sharedData.getLastTermsConfig();
        if (termsConfig != null) {
            Integer healthAdvisoryDisplaySeconds = termsConfig.getChinaAdvisoryDisplaySeconds();
            boolean advisoryFlagSent = (termsConfig.getShouldDisplayChinaAdvisory() != null);
            // The server seconds are used whenever the server sent them with the advisory flag,
            // true or false; otherwise the advisory lasts DEFAULT_ADVISORY_MILLIS. Example: 5
            // seconds gives 5000 ms.
            if (advisoryFlagSent && healthAdvisoryDisplaySeconds != null) {
                healthAdvisoryDisplayMillis = TimeUnit.SECONDS.toMillis(healthAdvisoryDisplaySeconds);
            }
        }

        return healthAdvisoryDisplayMillis;
    }

    /**
     * Finish various sub flows to the Terms Dialog and inform the listener if we need it active.
     */
    private void informListenerIfDialogRequired() {
        if (isPreCoppaAgeGatedWithoutDownload()) {
            //Pre-coppa age gating needs the config data to check what's going on
            TermsLog.d("Terms", "informListenerIfTermsDialogRequired - preCOPPA age gated game without download - not doing anything yet");
        } else {//Here we know whether the user needs to be shown the Terms dialog or not,
            //because we know the age of maturity config, the date they accepted and if they had previously accepted.
            if (isTermsDialogRequired()) {
                notifyAgeVerificationPending();
            } else {//Terms have been done before or are disabled, so go straight into Age Verification
                handleComplianceDisplay();
            }
        }
    }

    /**
     * Informs listener that the gapp advisory is pending to be displayed.
     */
    private void notifyGappAdvisoryPending() {
        if (sharedData.getGappAdvisoryRequired() && !gappAdvisoryNotified) {
            TermsListener listener = listenerRef.get();
            if (listener != null) {
                // The flag is set only after a listener received the call, so a cleared listener
                // does not use up the one notification per instance.
                listener.gappAdvisoryPendingDialogDisplay();
                gappAdvisoryNotified = true;
            }
        }
    }

    /**
     * Checks if we're part of the exception where the developer has selected preCOPPA w/ age gate or age sensitivity,
     * but no config has been downloaded yet.
     */
    private boolean isPreCoppaAgeGatedWithoutDownload() {
        return preCoppa &&
                ((complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED) || (complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE)) &&
                sharedData.getLastTermsConfig() == null;
    }

    /**
     * Inform listener that the Age Verification is pending and needs to be displayed
     */
    private void notifyAgeVerificationPending() {
        if (!ageVerificationDialogShown && !dialogFlowStarted) {
            // Set before the listener check, so this notification happens at most once per
            // instance even if the listener was already cleared.
            ageVerificationDialogShown = true;
            TermsListener listener = listenerRef.get();
            if (listener != null) {
                listener.ageVerificationPendingDialogDisplay();
            }
        }
    }

    /**
     * Inform the listener as per the compliance enum
     */
    private void handleComplianceDisplay() {
        // The result is reported at most once per instance, whether reached from the constructor,
        // a download or an accept.
        if (!dialogFlowStarted) {
            dialogFlowStarted = true;
            switch (complianceLevel) {
                case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE: {
                    boolean userHasReachedMinimumAge = ageOldEnough();
                    if (userHasReachedMinimumAge) {
                        notifyAgeVerificationCriteriaMet();
                    } else {//Age Sensitive and underage - report age not accepted
                        // Only AGE_SENSITIVE reports an underage result; the other levels report
                        // success because the user accepted the dialog or none was required.
                        notifyAgeVerificationCriteriaNotMet();
                    }
                    break;
                }
                case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT: {
                    throw new UnsupportedOperationException("Fully Compliant compliance level is no longer supported. " +
                            "Please change the compliance level to Fully Compliant Child Safe or Adult Content");
                }
                case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
                case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT:
                case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT: {
                    //These cases inform that they have been accepted, as they are on Terms or they aren't required
                    notifyAgeVerificationCriteriaMet();
                    break;
                }
                default:
                    throw new IllegalStateException("Unsupported compliance level");
            }
        }
    }

    /**
     * Inform listener that we're done with our flows and have met the Age criteria
     */
    private void notifyAgeVerificationCriteriaMet() {
        TermsListener listener = listenerRef.get();
        if (listener != null) {
            listener.ageVerificationCriteriaMet();
        }
    }

    /**
     * Inform listener that we're done with our flows and are underage
     */
    private void notifyAgeVerificationCriteriaNotMet() {
        TermsListener listener = listenerRef.get();
        if (listener != null) {
            listener.ageVerificationCriteriaNotMet();
        }
    }

    private int getMinimumAge() {
        TermsConfig termsConfig = sharedData.getLastTermsConfig();
        // A server value of 0 makes every stored age pass, while a missing value falls back to the
        // global minimum.
        if (termsConfig != null && termsConfig.getAgeRequired() != null) {
            return termsConfig.getAgeRequired();
        } else {
            return ServerConfig.GLOBAL_MINIMUM_AGE;
        }
    }

    /**
     * Creates the config controller for downloading the config for the given app.
     */
    private TermsConfigurationDownloadController createConfigController() {
        return new TermsConfigurationDownloadControllerAsyncImpl(activity);
    }

    /**
     * Helper for getting the URL of the Terms domain.
     *
     * @return
     */
    private String getTermsServerUrl() {
        String url;
        try {
            // Decoding the constant returns it unchanged. UTF-8 is a charset every Java runtime
            // must support, so the fallback branch repeats the same string.
            url = URLDecoder.decode("https://config-server.example", "UTF-8");
            if (url == null || url.length() == 0)
                throw new IllegalArgumentException("Could not parse the terms configuration url");
        } catch (UnsupportedEncodingException e) {
            TermsLog.e("Terms", "Unsupported encoding" + e);
            url = "https://config-server.example";
        }

        return url;
    }

    /**
     * Checks if we still need to show the dialog or not if we know the age in the config and not the age of the user.
     *
     * @return TRUE when we have to show the dialog, FALSE when we're good to move onto another flow.
     */
    private boolean isTermsDialogRequired() {
        //If the config is telling us that we don't need to ask for age or show Terms, then return false.
        if (sharedData.getTermAcceptanceRequired() != null && !sharedData.getTermAcceptanceRequired() &&
                sharedData.getAgeGateRequired() != null && !sharedData.getAgeGateRequired()) {
            TermsLog.d("Terms", "isTermsDialogRequiredToBeDisplayed - populateSharedDataWithTermsDialogLogic determined that it's not required");
            return false;
        }

        //Once accepted, only a pending reaccept requires the dialog again.
        if (sharedData.getHasAcceptedOnFirstRun() != null && sharedData.getHasAcceptedOnFirstRun()) {
            if (sharedData.getReacceptIsPending() != null && sharedData.getReacceptIsPending()) {
                TermsLog.d("Terms", "isTermsDialogRequiredToBeDisplayed - pending reaccept");
                return true;
            } else {
                TermsLog.d("Terms", "isTermsDialogRequiredToBeDisplayed - not required - inform that we're all good");
                return false;
            }
        }

        TermsLog.d("Terms", "isTermsDialogRequiredToBeDisplayed - still not accepted on first run");
        return true;
    }

    /**
     * Notify the listener that the country requires real name confirmation.
     */
    private void notifyCountryRealNameSensitive() {
        TermsListener listener = listenerRef.get();
        if (listener != null) {
            listener.countryIsRealNameSensitive();
        }
    }

    /**
     * Notify the listener that the country requires the impressum to be displayed.
     */
    private void notifyCountryRequiresImpressum() {
        TermsListener listener = listenerRef.get();
        if (listener != null) {
            listener.countryRequiresImpressum();
        }
    }

    /**
     * Sets the age bracket of the user.
     */
    private void setUserAgeCompliance() {
        sharedDataHandler.setUserAgeCompliance(computeAgeBracket());
    }

    /**
     * Checks if the user is old enough or not.
     *
     * @return TRUE if the user has reached the minimum age, false otherwise.
     */
    private boolean ageOldEnough() {
        //Get age of acceptance and minimum specified age and compare
        int miniumAge = getMinimumAge();

        Integer ageOnAccept = sharedData.getAgeOfUserOnAccept();
        // A user with no recorded age never counts as old enough.
        return ageOnAccept != null && ageOnAccept >= miniumAge;
    }

    /**
     * Compute the age bracket of the user.
     *
     * @return the age bracket.
     */
    String computeAgeBracket() {
        return getAgeBracketKey(complianceLevel, ageOldEnough());
    }

    @Override
    public void finalize() throws Throwable {
        // Undoes the registration made in the constructor.
        TermsActivityObservable.getInstance().deleteObserver(this);
        super.finalize();
    }

    public void flushCache() {
        TermsLog.i("Terms", "*** Clearing Cache ***");

        //Clear out the config date check and config
        sharedData.loadStoredConfig();
        // Reloads first so that only the config and last-checked date are cleared and everything
        // else stored is kept.
        sharedData.setLastTermsConfig(null);
        sharedData.setDateLastCheckedDate(null);
        sharedData.saveStoredConfig();
    }

    @Override
    public Intent intentForEndUserLicenseAgreement() {
        return intentForUserAgreement();
    }

    @Override
    public Intent intentForGAPPAdvisory() {
        Intent intent = new Intent(activity, GAPPActivity.class);
        // No history keeps the advisory out of the back stack; reorder to front reuses a running
        // instance instead of starting another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Passed as a long in milliseconds under this key.
        intent.putExtra("healthAdvisoryDisplayMillis", getChinaAdvisoryDisplayMillis());

        return intent;
    }

    @Override
    public Intent intentForPrivacyPolicy() {
        TermsTextIntentProvider textIntentProvider = new TermsTextIntentProvider(sharedData.getLastTermsConfig(), activity, sharedData.getResourcePackageNameOrDefault());
        return textIntentProvider.intentForPrivacyPolicy();
    }

    @Override
    public Intent intentForTermsDialogActivity() {
        Intent intent = new Intent(activity, TermsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (uiConfig != null) {
            // Passed only when a UI config was given.
            intent.putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList());
        }

        return intent;
    }

    @Override
    public Intent intentForTermsOfService() {
        return intentForUserAgreement();
    }

    @Override
    public Intent intentForUserAgreement() {
        TermsTextIntentProvider textIntentProvider = new TermsTextIntentProvider(sharedData.getLastTermsConfig(), activity, sharedData.getResourcePackageNameOrDefault());
        return textIntentProvider.intentForUserAgreement();
    }

    @Override
    public boolean isGAPPAdvisoryRequired() {
        return shouldDisplayChinaAdvisory(sharedData.getLastTermsConfig());
    }

    /**
     * Refreshes the age verification data on a background thread and reports whether it was successful.
     */
    public void startAsyncDownload() {
        //Create and execute the task
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                downloadHadError = false;
                refreshAgeVerificationData();
                sharedData.saveStoredConfig();

                // Successful when fresh data needed no download or the download gave a config.
                boolean downloadWasSuccessful = !downloadHadError;

                TermsObservable.getInstance().setDownloadWasSuccessful(downloadWasSuccessful);
                TermsObservable.getInstance().notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED);

                // Cleared only after the event is sent, so observers reacting to it still see the
                // download as in progress.
                isDownloadingAgeData = false;
            }
        });
        // The worker thread ends once the task has run.
        executor.shutdown();
    }

    @Override
    public void startDownloadOfLatestAgeVerificationData() {
        Log.d(this.getClass().getSimpleName(), "Starting Maxmind");
        MaxmindRestletServiceController downloadController = createMaxmindService();
        // Runs synchronously on the caller's thread; a downloaded config is kept in memory and
        // the outcome is left for the success check in startAsyncDownload.
        lastDownloadResult = downloadController.downloadConfiguration();
        downloadHadError = lastDownloadResult.termsConfiguration == null;
        if (!downloadHadError) {
            sharedData.setLastTermsConfig(lastDownloadResult.termsConfiguration);
            sharedData.setDateLastCheckedDate(new Date());
        }
    }

    @Override
    public void termsDownloadFailed(String reason) {
        TermsLog.d("Terms", "Terms config download failed [reason " + reason + "]");
        downloadFailed = true;
        isDownloadingAgeData = false;

        // Reloads before saving the waiting state so other stored values are written back
        // unchanged.
        this.sharedData.loadStoredConfig();
        populateWaitingState(this.sharedData);

        TermsObservable termsObservable = TermsObservable.getInstance();
        termsObservable.setDownloadWasSuccessful(false);
        termsObservable.notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED);
    }

    @Override
    public void termsDownloaded(TermsConfig termsConfig) {
        TermsLog.d("Terms", "Terms config downloaded [termsConfig " + termsConfig + "]");
        downloadFailed = false;
        isDownloadingAgeData = false;
        sharedData.loadStoredConfig();
        // Reloads before saving so values stored meanwhile are not overwritten by this instance's
        // copy.
        populateWaitingState(sharedData);

        //Populate details about the config
        if (termsConfig.getRequiresReaccept() != null) {
            // A server reaccept value replaces the stored one in both directions; when absent the
            // stored value is kept.
            sharedData.setReacceptIsPending(termsConfig.getRequiresReaccept());
        }

        if (termsConfig.getCountryCode() != null) {
            sharedData.setCountryCode(termsConfig.getCountryCode());
        }

        sharedData.setDateLastCheckedDate(new Date());

        sharedData.setLastTermsConfig(termsConfig);

        // Determine what to display now we have the config
        populateDialogLogic(sharedData);
        populateGappAdvisory(sharedData);

        sharedData.saveStoredConfig();

        TermsObservable termsObservable = TermsObservable.getInstance();
        termsObservable.setDownloadWasSuccessful(true);
        termsObservable.notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED);

        // May need to inform if dialog required, if required by server
        informListenerIfDialogRequired();

        // May need to inform if gapp advisory requires displaying
        notifyGappAdvisoryPending();

        // May need to inform if impressum requires displaying
        handleImpressum(termsConfig);

        // May need to confirm real name
        handleRealNameSensitive(termsConfig);
    }

    @Override
    public String textForEndUserLicenseAgreementButton() {
        return textForUserAgreementButton();
    }

    @Override
    public String textForPrivacyPolicyButton() {
        return getResourceString("privacyPolicyButton");
    }

    @Override
    public String textForRealNameSensitiveDialog() {
        return getResourceString("realNameSensitive_dialogText");
    }

    @Override
    public String textForTermsOfServiceButton() {
        return textForUserAgreementButton();
    }

    @Override
    public String textForUserAgreementButton() {
        return getResourceString("userAgreementButton");
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only TermsActivityObservable.Events values are expected as data; any other type fails
        // the cast.
        switch ((TermsActivityObservable.Events) data) {
            case DIALOG_ACCEPT_WAS_PRESSED:
                sharedData.loadStoredConfig();
                // The age and accepted version are saved before setUserAgeCompliance, which reads
                // the stored age.
                sharedData.setAgeOfUserOnAccept(TermsActivityObservable.getInstance().getAgeOnAcceptance());

                if (sharedData.getLastTermsConfig() != null) {
                    // Records which server version of the terms the user accepted.
                    sharedData.setVersionUserAccepted(sharedData.getLastTermsConfig().getVersion());
                } else {
                    // With no downloaded config the accepted version is recorded as 0.
                    sharedData.setVersionUserAccepted(0);
                }

                sharedData.setHasAcceptedOnFirstRun(true);
                sharedData.setReacceptIsPending(false);
                sharedData.saveStoredConfig();

                // The bracket is set again after an accept because the stored age may have changed
                // it.
                setUserAgeCompliance();
                handleComplianceDisplay();
                break;
            case USER_REQUESTED_RETRY_DOWNLOAD:
                userRequestedRetryDownload();
                break;
            default:
                throw new IllegalStateException("Unknown event while observing TermsActivity");
        }
    }

    @Override
    public void userRequestedRetryDownload() {
        TermsObservable.getInstance().notifyEvent(TermsObservable.Events.CONFIG_DOWNLOAD_RESTARTED);
        // Downloads again only when the stored config is still stale; otherwise only the restart
        // event is sent.
        refreshConfigIfStale(sharedData);
    }
}
