/*
 * Persists the terms state in one preferences file, in two layers. One layer is a serializable
 * TermsState, written as Base64 under a single key. The other is six values that are each stored
 * as a string under a key of their own. loadStoredConfig replaces everything in memory, setters
 * change memory only, and saveStoredConfig writes both layers back. Some Boolean getters turn null
 * into false, while others, and every getter backed by the state, return whatever is held, null
 * included.
 */
package com.velteno.libterms.config;

import android.content.Context;
import android.util.Base64;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.SharedPreferencesUtils;
import com.velteno.libterms.utils.TermsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * The terms state of this device, kept across app starts. It is held in a {@link TermsState},
 * saved serialized in the shared preferences; the values TermsState has no field for have keys of
 * their own. Changes stay in memory until {@link #saveStoredConfig()}.
 */
public final class SharedData {

    private static final String logTag = SharedData.class.getSimpleName();
    private static final String PREFS_FILE = "TermsSharedData";
    private static final String STATE_KEY = "termsState";
    /**
     * These keys name the values kept outside TermsState; renaming one makes its stored value read
     * as null.
     */
    private static final String RESOURCE_PACKAGE_KEY = "resourcePackageName";
    private static final String TERMS_ACCEPTANCE_KEY = "termAcceptanceRequired";
    private static final String AGE_GATE_KEY = "ageGateRequired";
    private static final String CAN_PASS_UNDER_AGE_KEY = "canPassUnderAge";
    private static final String WAITING_KEY = "isWaitingForData";
    private static final String STRAIGHT_TO_RETRY_KEY = "isStraightToRetry";

    private final Context context;
    /**
     * The state starts out empty so getters answer before any load.
     */
    private TermsState state = new TermsState();
    private String resourcePackageName;
    /**
     * These are nullable on purpose: null means never stored, as distinct from a stored false.
     */
    private Boolean termAcceptanceRequired;
    private Boolean ageGateRequired;
    private Boolean canPassUnderAge;
    private Boolean isWaitingForData;
    private Boolean isStraightToRetry;

    public SharedData(Context context) {
        this.context = context;
    }

    /**
     * Replaces the values in memory with the stored ones; a value never stored reads as null.
     */
    public void loadStoredConfig() {
        // Resetting first means a missing or unreadable entry leaves an empty state rather than
        // the previous one.
        state = new TermsState();
        String serialized = getString(STATE_KEY);
        if (serialized != null) {
            try {
                // Decoding with DEFAULT also accepts the unwrapped NO_WRAP text that
                // saveStoredConfig writes.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serialized, Base64.DEFAULT)));
                state = (TermsState) in.readObject();
                in.close();
            } catch (Exception e) {
                // Any failure lands here, including a stored object of another type failing the
                // cast. The bad entry stays stored until the next save overwrites it.
                TermsLog.e(logTag, "Stored terms state is unreadable, starting afresh: " + e);
            }
        }
        // The separate keys are read whether or not the state could be restored.
        resourcePackageName = getString(RESOURCE_PACKAGE_KEY);
        termAcceptanceRequired = getBoolean(TERMS_ACCEPTANCE_KEY);
        ageGateRequired = getBoolean(AGE_GATE_KEY);
        canPassUnderAge = getBoolean(CAN_PASS_UNDER_AGE_KEY);
        isWaitingForData = getBoolean(WAITING_KEY);
        isStraightToRetry = getBoolean(STRAIGHT_TO_RETRY_KEY);
    }

    public void saveStoredConfig() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(state);
            out.close();
            setString(STATE_KEY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            TermsLog.e(logTag, "Unable to store the terms state: " + e);
        }
        setString(RESOURCE_PACKAGE_KEY, resourcePackageName);
        setString(TERMS_ACCEPTANCE_KEY, termAcceptanceRequired);
        setString(AGE_GATE_KEY, ageGateRequired);
        setString(CAN_PASS_UNDER_AGE_KEY, canPassUnderAge);
        setString(WAITING_KEY, isWaitingForData);
        setString(STRAIGHT_TO_RETRY_KEY, isStraightToRetry);
    }

    private String getString(String key) {
        return SharedPreferencesUtils.getString(context, PREFS_FILE, key, null);
    }

    private Boolean getBoolean(String key) {
        String value = getString(key);
        // Boolean.valueOf gives true only for "true" in any letter case, so "yes" reads as false.
        return value == null ? null : Boolean.valueOf(value);
    }

    private void setString(String key, Object value) {
        // Boolean.toString gives "true" or "false", which getBoolean reads back unchanged.
        SharedPreferencesUtils.setString(context, PREFS_FILE, key, value == null ? null : value.toString());
    }

    public Integer getAgeOfUserOnAccept() {
        return state.getAgeValue();
    }

    public void setAgeOfUserOnAccept(Integer age) {
        state.setAgeValue(age);
    }

    public Boolean getAgeGateRequired() {
        return ageGateRequired;
    }

    public void setAgeGateRequired(Boolean ageGateRequired) {
        this.ageGateRequired = ageGateRequired;
    }

    public Boolean getCanPassUnderAge() {
        // A value never stored reads as false here, whereas getAgeGateRequired and
        // getTermAcceptanceRequired return null in that case.
        return Boolean.TRUE.equals(canPassUnderAge);
    }

    public void setCanPassUnderAge(Boolean canPassUnderAge) {
        this.canPassUnderAge = canPassUnderAge;
    }

    public void setCountryCode(String countryCode) {
        state.setLocale(countryCode);
    }

    public void setDateLastCheckedDate(Date date) {
        state.setTimestamp(date);
    }

    /**
     * @return milliseconds since the config was last checked, or -1 when it never was.
     */
    public Long getMillisSinceLastCheckedDate() {
        Date lastChecked = state.getTimestamp();
        // This is wall-clock time: a check at 1,000 ms read at 61,000 ms gives 60,000.
        return lastChecked == null ? -1L : new Date().getTime() - lastChecked.getTime();
    }

    public Boolean getEuDialogText() {
        return Boolean.TRUE.equals(state.getEuConsent());
    }

    public void setEuDialogText(Boolean euDialogText) {
        state.setEuConsent(euDialogText);
    }

    public Boolean getGappAdvisoryRequired() {
        return Boolean.TRUE.equals(state.getChinaAdvisory());
    }

    public void setGappAdvisoryRequired(Boolean gappAdvisoryRequired) {
        state.setChinaAdvisory(gappAdvisoryRequired);
    }

    public Boolean getHasAcceptedOnFirstRun() {
        // This may be null when no acceptance was ever recorded.
        return state.getAccepted();
    }

    public void setHasAcceptedOnFirstRun(Boolean accepted) {
        state.setAccepted(accepted);
    }

    public Boolean getIsStraightToRetry() {
        return Boolean.TRUE.equals(isStraightToRetry);
    }

    public void setIsStraightToRetry(Boolean isStraightToRetry) {
        this.isStraightToRetry = isStraightToRetry;
    }

    public Boolean getIsWaitingForData() {
        return Boolean.TRUE.equals(isWaitingForData);
    }

    public void setIsWaitingForData(Boolean isWaitingForData) {
        this.isWaitingForData = isWaitingForData;
    }

    public TermsConfig getLastTermsConfig() {
        return state.getConfig();
    }

    public void setLastTermsConfig(TermsConfig config) {
        state.setConfig(config);
    }

    public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel() {
        return state.getComplianceLevel();
    }

    public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel complianceLevel) {
        state.setComplianceLevel(complianceLevel);
    }

    public Boolean getReacceptIsPending() {
        return state.getReacceptRequired();
    }

    public void setReacceptIsPending(Boolean reacceptIsPending) {
        state.setReacceptRequired(reacceptIsPending);
    }

    public void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }

    /**
     * @return the stored resource package, or the context's own package when none is stored.
     */
    public String getResourcePackageNameOrDefault() {
        // The fallback is not stored, so it follows whatever context this instance holds.
        return resourcePackageName != null ? resourcePackageName : context.getPackageName();
    }

    public Boolean getTermAcceptanceRequired() {
        return termAcceptanceRequired;
    }

    public void setTermAcceptanceRequired(Boolean termAcceptanceRequired) {
        this.termAcceptanceRequired = termAcceptanceRequired;
    }

    public void setVersionUserAccepted(Integer version) {
        state.setVersion(version);
    }
}
