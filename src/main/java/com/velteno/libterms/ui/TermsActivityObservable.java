package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Observable class for listening to activity events
 */
public final class TermsActivityObservable extends Observable {
    public enum Events {
        USER_REQUESTED_RETRY_DOWNLOAD,
        DIALOG_ACCEPT_WAS_PRESSED
    }


    private static TermsActivityObservable instance;

    private Integer ageOnAcceptance = null;

    /**
     * Constructor for the singleton.
     */
    protected TermsActivityObservable() {
    }

    /**
     * @return the singleton instance of {@link TermsActivityObservable}.
     */
    public static synchronized TermsActivityObservable getInstance() {
        if (instance == null) {
            instance = new TermsActivityObservable();
        }

        return instance;
    }

    /**
     * Null until the first acceptance. Because the instance is a process-wide singleton, the value
     * persists across activities.
     */
    public Integer getAgeOnAcceptance() {
        return this.ageOnAcceptance;
    }

    /**
     * setChanged is required because Observable notifies nobody unless it is marked changed.
     * Observers run on the caller's thread.
     */
    public void notifyEvent(Events event) {
        this.setChanged();
        this.notifyObservers(event);
    }

    /**
     * Removes all observers from the observers list.
     */
    public void removeAllObservers() {
        this.deleteObservers();
    }

    /**
     * Set this before firing DIALOG_ACCEPT_WAS_PRESSED so handlers see the accepted age.
     */
    public void setAgeOnAcceptance(Integer age) {
        this.ageOnAcceptance = age;
    }
}
