package com.velteno.libterms.config;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.Serializable;
import java.util.Date;

/**
 * Internal class used for persisting the device's current state of accepted terms and age.
 */
final class TermsState implements Serializable
{
	// Don't change this unless you want to invalidate all current stored state.
	private static final long serialVersionUID = -428688729257548307L;

	/**
	 * Every field is a boxed type, so null means the value was never set. Unboxing a getter result
	 * without a null check throws NullPointerException.
	 */
	private Boolean accepted;
	private Boolean displayed;
	private Integer ageValue;
	private Integer version;
	private String locale;
	/**
	 * This class keeps the config by reference and serializes it with the rest of the state. Any
	 * change made to that object through its public setters becomes part of this state too.
	 */
	private TermsConfig config;
	private Date timestamp;
	private Boolean dialogShown;
	private Boolean skipped;
	private Boolean impressum;
    private Boolean nameSensitive;
	private String note;
    
    /**
     * This field is not transient and the class is Serializable, so any value stored here must
     * itself be serializable, or writing the state fails.
     */
    private Terms.TermsComplianceLevel complianceLevel;
    private Boolean euConsent;
    private Boolean chinaAdvisory;
    private Boolean reacceptRequired;

	/**
	 * Return the locale this object contains for the user.
	 * 
	 * @return the locale of the user
	 */
	public String getLocale()
	{
		return locale;
	}
	
	/**
	 * Internal use:
	 * Sets the stored compliance level.
	 * 
	 * @param complianceLevel the compliance level to store
	 */
	void setComplianceLevel(Terms.TermsComplianceLevel complianceLevel)
	{
		this.complianceLevel = complianceLevel;
	}
	
	/**
	 * Setter used to update the local state with the current configuration
	 * @param config
	 * local state config object
	 */
	public void setConfig(TermsConfig config)
	{
		this.config = config;
	}

	/**
	 * Setter used to update the local state with terms acceptance
	 * @param accepted
	 * local state for user acceptance flag
	 */
	public void setAccepted(Boolean accepted)
	{
		this.accepted = accepted;
	}

	/**
	 * Setter used to update the local state with entered age
	 * @param ageValue
	 * local state for user entered age
	 */
	public void setAgeValue(Integer ageValue)
	{
		this.ageValue = ageValue;
	}

	/**
	 * Setter used to update the local state with current locale
	 * @param locale
	 * local state locale value
	 */
	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	/**
	 * Setter used to update the local state with timestamp
	 * @param timestamp
	 * local state timestamp value
	 */
	void setTimestamp(Date timestamp)
	{
		// The Date is stored by reference, not copied. If the caller mutates it later, the stored
		// timestamp changes with it.
		this.timestamp = timestamp;
	}

	/**
	 * Setter used to update the local state with dialog flags
	 * 
	 * @param dialogShown flag for showing a dialog
	 */
	public void setDialogShown(boolean dialogShown)
	{
		// This setter takes a primitive, so once it is called the field is always TRUE or FALSE.
		// getDialogShown still returns null if this was never called.
		this.dialogShown = dialogShown;
	}

	/**
	 * Checked for the age value previously entered
	 * @return
	 * the user entered age from a previous session
	 */
	public Integer getAgeValue() {
		return ageValue;
	}

	/**
	 * Setter used to update the displayed flag
	 * @param displayed
	 * true if the terms were displayed
	 */
	public void setDisplayed(Boolean displayed)
	{
		this.displayed = displayed;
	}

	/**
	 * Update the local storage with the terms version
	 * @param version
	 * the terms version
	 */
	public void setVersion(Integer version)
	{
		this.version = version;
	}

	/**
	 * Update the local storage note
	 * @param note
	 * terms note 
	 */
	void setNote(String note)
    {
        this.note = note;
    }

    /**
     * Update the skipped flag in the local storage. 
     * @param skipped boolean flag
     */
    public void setSkipped(boolean skipped)
    {
        // This takes a primitive like setDialogShown, so the field is null only until the first
        // call.
        this.skipped = skipped;
    }
	/**
	 * Check for the local acceptance flag
	 * @return the acceptance flag
	 */
	public Boolean getAccepted()
	{
		// Returns null, not FALSE, when acceptance was never recorded. Callers have to handle that
		// case apart from an explicit refusal.
		return accepted;
	}

	/**
	 * Setter used to update the EU consent flag
	 * @param euConsent
	 */
	void setEuConsent(Boolean euConsent)
	{
		this.euConsent = euConsent;
	}

	/**
	 * Getter used to verify the displayed state of the dialog. 
	 * @return
	 * true if the terms was displayed 
	 */
	public Boolean getDisplayed()
	{
		return displayed;
	}

	/**
	 * Updates locally the require reaccept data 
	 * @param reacceptRequired
	 */
	void setReacceptRequired(Boolean reacceptRequired)
	{
		this.reacceptRequired = reacceptRequired;
	}

	/**
	 * Return the current local version
	 * @return the stored version
	 */
	public Integer getVersion()
	{
		return version;
	}

	/**
	 * Setter used to update the China advisory flag
	 * @param chinaAdvisory
	 */
	void setChinaAdvisory(Boolean chinaAdvisory)
    {
        this.chinaAdvisory = chinaAdvisory;
    }
	
	/**
	 * Return the current config state
	 * @return the stored config
	 */
	public TermsConfig getConfig()
	{
		return config;
	}

	/**
	 * Setter used to update the nameSensitive flag in the local storage
	 * @param nameSensitive
	 */
	public void setNameSensitive(Boolean nameSensitive)
    {
        this.nameSensitive = nameSensitive;
    }

	/**
	 * Getter used to verify the time stamp for the current state update
	 * @return the stored timestamp
	 */
	Date getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Setter used to set the flag for displaying the impressum
	 * @param impressum
	 */
	public void setImpressum(Boolean impressum)
	{
		this.impressum = impressum;
	}

	/**
	 * Internal use.
	 * Getter used to return the EU consent value.
	 * @return euConsent value
	 */
	Boolean getEuConsent()
	{
		return euConsent;
	}

	/**
	 * Return the current value for reaccept required flag
	 * @return reacceptRequired
	 */
	Boolean getReacceptRequired()
	{
		return reacceptRequired;
	}

	/**
	 * Return the current value for displaying the China Advisory
	 */
	Boolean getChinaAdvisory()
    {
        return chinaAdvisory;
    }

	/**
	 * Return the stored terms compliance level
	 * @return complianceLevel 
	 */
	Terms.TermsComplianceLevel getComplianceLevel() {
		return complianceLevel;
	}

	/**
	 * Returns the stored note
	 * @return note
	 */
	String getNote()
    {
        return note;
    }

	/**
	 * Return the current updated value of nameSensitive flag
	 * @return nameSensitive
	 */
	public Boolean getNameSensitive()
    {
        return nameSensitive;
    }

	/**
	 * Getter used to return current state value for displaying impressum
	 * @return impressum boolean flag
	 */
	public Boolean getImpressum()
	{
		return impressum;
	}
	
	/**
	 * Getter for dialog shown
	 * @return dialogShown flag
	 */
	public Boolean getDialogShown()
	{
		return dialogShown;
	}

	/**
	 * Return the skipped value from the local state
	 * @return skipped flag
	 */
    public Boolean getSkipped()
    {
        return skipped;
    }	
}
