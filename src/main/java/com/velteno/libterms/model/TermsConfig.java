package com.velteno.libterms.model;

import java.io.Serializable;

/**
 * Represents the information downloaded from the terms server.
 */
public final class TermsConfig implements Serializable {
    /**
     * Serial version uid, DO NOT CHANGE UNLESS YOU WANT TO INVALIDATE ALL STORED STATE.
     */
    private static final long serialVersionUID = -3808514345647651929L;

    /**
     * All fields are boxed, so any value that was never supplied stays null; check before
     * unboxing. This object is serialized as part of TermsState. With serialVersionUID fixed, a
     * field added later reads back as null from older stored state, while renaming a field drops
     * its stored value and changing a field's type makes stored state unreadable.
     */
    private String countryCode;
    private Integer ageRequired;
    private Integer ageFailureWaitTime;
    private Integer chinaAdvisoryDisplaySeconds;
    private String eula;
    private String termsOfService;
    private String privacyPolicy;
    private Boolean requiresReaccept;
    private Integer version;

    private Boolean requiresTermsAccept;

    private Boolean shouldDisplayChinaAdvisory;

    private Boolean realNameSensitive;

    private Boolean displayImpressum;
    
    /**
     * Holds a Boolean flag, not text.
     */
    private Boolean euDialogText;

    /**
     * Returns the age failure wait time
     * 
     * @return the time to wait if an age failure occurs
     */
    public Integer getAgeFailureWaitTime() {
        return ageFailureWaitTime;
    }

    /**
     * Returns the age that is required
     * 
     * @return the age required
     */
    public Integer getAgeRequired() {
        return ageRequired;
    }

    /**
     * Returns the time to display the China advisory
     * 
     * @return the time to display the China advisory for
     */
    public Integer getChinaAdvisoryDisplaySeconds() {
        return chinaAdvisoryDisplaySeconds;
    }

    /**
     * Returns the country code of the terms configuration
     * 
     * @return the country code of the terms configuration
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Does this configuration require displaying an impressum
     * 
     * @return TRUE if this configuration requires an impressum to be displayed
     */
    public Boolean getDisplayImpressum() {
        return displayImpressum;
    }

    /**
     * Returns the EU dialog text flag of this configuration
     * 
     * @return the EU dialog text flag
     */
    public Boolean getEuDialogText() {
        return euDialogText;
    }

    /**
     * Returns the URL to the EULA page
     * 
     * @return the URL to the EULA page
     */
    public String getEula() {
        return eula;
    }

    /**
     * Returns the URL to the privacy policy page
     * 
     * @return the URL to the privacy policy page
     */
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    /**
     * Returns if the configuration is real name sensitive
     * 
     * @return TRUE if the configuration is real name sensitive
     */
    public Boolean getRealNameSensitive() {
        return realNameSensitive;
    }

    /**
     * Returns if the configuration requires another accept of the terms
     * 
     * @return TRUE if the configuration requires a new accept of the terms
     */
    public Boolean getRequiresReaccept() {
        return requiresReaccept;
    }

    /**
     * Returns if the configuration requires accept of terms
     *
     * @return TRUE if the configuration requires a terms accept
     */
    public Boolean getRequiresTermsAccept() {
		return requiresTermsAccept;
	}

    /**
     * Returns if the configuration requires an advisory display
     *
     * @return TRUE if the configuration requires an advisory to be displayed for
     *         China
     */
    public Boolean getShouldDisplayChinaAdvisory() {
        return shouldDisplayChinaAdvisory;
    }

    /**
     * Returns the URL to the terms of service page
     * 
     * @return the URL to the terms of service page
     */
    public String getTermsOfService() {
        return termsOfService;
    }

    /**
     * Returns the version of the terms and conditions
     * 
     * @return the version of the terms and conditions
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * Sets the ageFailureWaitTime for the terms configuration
     * 
     * @param ageFailureWaitTime
     */
    public void setAgeFailureWaitTime(Integer ageFailureWaitTime) {
        // Instances are mutable and are handed on by reference: the download controller passes the
        // same object to its listener and returns it from getCurrentTermsConfig. A change made
        // through any holder is seen by all of them.
        this.ageFailureWaitTime = ageFailureWaitTime;
    }

    /**
     * Sets the age required for the terms configuration
     * 
     * @param ageRequired
     */
    public void setAgeRequired(Integer ageRequired) {
        this.ageRequired = ageRequired;
    }

    /**
     * Sets the chinaAdvisoryDisplaySeconds for the terms configuration
     * 
     * @param chinaAdvisoryDisplaySeconds
     */
    public void setChinaAdvisoryDisplaySeconds(Integer chinaAdvisoryDisplaySeconds) {
        this.chinaAdvisoryDisplaySeconds = chinaAdvisoryDisplaySeconds;
    }

    /**
     * Sets the country code for the terms configuration
     * 
     * @param countryCode
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Sets the display impressum for the terms configuration
     * 
     * @param displayImpressum
     */
    public void setDisplayImpressum(Boolean displayImpressum) {
        this.displayImpressum = displayImpressum;
    }
    
    /**
     * Sets the EU dialog text flag for the terms configuration
     * 
     * @param euDialogText
     */
    public void setEuDialogText(Boolean euDialogText) {
        this.euDialogText = euDialogText;
    }

    /**
     * Sets the Eula for the terms configuration
     * 
     * @param eula
     */
    public void setEula(String eula) {
        this.eula = eula;
    }

    /**
     * Sets the PrivacyPolicy for the terms configuration
     * 
     * @param privacyPolicy
     */
    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * Sets the realNameSensitive for the terms configuration
     * 
     * @param realNameSensitive
     */
    public void setRealNameSensitive(Boolean realNameSensitive) {
        this.realNameSensitive = realNameSensitive;
    }

    /**
     * Sets the requiresReaccept for the terms configuration
     * 
     * @param requiresReaccept
     */
    public void setRequiresReaccept(Boolean requiresReaccept) {
        this.requiresReaccept = requiresReaccept;
    }

	/**
	 * Sets the requiresTermsAccept for the terms configuration
	 *
	 * @param requiresTermsAccept
	 */
	public void setRequiresTermsAccept(Boolean requiresTermsAccept)
	{
		this.requiresTermsAccept = requiresTermsAccept;
	}

	/**
     * Sets the shouldDisplayChinaAdvisory for the terms configuration
     * 
     * @param shouldDisplayChinaAdvisory
     */
    public void setShouldDisplayChinaAdvisory(Boolean shouldDisplayChinaAdvisory) {
        this.shouldDisplayChinaAdvisory = shouldDisplayChinaAdvisory;
    }

    /**
     * Sets the termsOfService for the terms configuration
     * 
     * @param termsOfService
     */
    public void setTermsOfService(String termsOfService) {
        this.termsOfService = termsOfService;
    }

    /**
     * Sets the version for the terms configuration
     * 
     * @param version
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * realNameSensitive is not included in this output. There is no equals or hashCode, so two
     * configs with the same values still compare as different objects.
     */
    @Override
	public String toString() {
		return "TermsConfig{" +
				"termsOfService='" + termsOfService + '\'' +
				", eula='" + eula + '\'' +
				", privacyPolicy='" + privacyPolicy + '\'' +
				", version=" + version +
				", requiresReaccept=" + requiresReaccept +
				", ageRequired=" + ageRequired +
				", countryCode='" + countryCode + '\'' +
				", requiresTermsAccept=" + requiresTermsAccept +
				", ageFailureWaitTime=" + ageFailureWaitTime +
				", shouldDisplayChinaAdvisory=" + shouldDisplayChinaAdvisory +
				", chinaAdvisoryDisplaySeconds=" + chinaAdvisoryDisplaySeconds +
				", displayImpressum=" + displayImpressum +
				", euDialogText=" + euDialogText +
				'}';
	}
}
