/*
 * Process-wide singleton that broadcasts terms download events to observers such as TermsActivity,
 * carrying the success of the last download as shared state. The success flag has to be set before
 * TERMS_DOWNLOAD_FINISHED is sent, since observers read it when notified.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Observable class for terms UI interaction
 */
public final class TermsObservable extends Observable {
    public enum Events {
        TERMS_DOWNLOAD_FINISHED,
        CONFIG_DOWNLOAD_RESTARTED
    }

    private static TermsObservable instance;

    /**
     * False until setDownloadWasSuccessful is called.
     */
    private boolean downloadSuccessful;

    /**
     * Constructor for the singleton.
     */
    protected TermsObservable() {
    }

    /**
     * @return the singleton instance of {@link com.velteno.libterms.ui.TermsObservable}.
     */
    public static synchronized TermsObservable getInstance() {
        if (instance == null) {
            instance = new TermsObservable();
        }

        return instance;
    }

    public boolean downloadWasSuccessful() {
        return this.downloadSuccessful;
    }

    public void notifyEvent(Events event) {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        this.setChanged();
        this.notifyObservers(event);
    }

    /**
     * Removes all observers from the observers list.
     */
    public void removeAllObservers() {
        this.deleteObservers();
    }

    public void setDownloadWasSuccessful(boolean wasSuccessful) {
        this.downloadSuccessful = wasSuccessful;
    }

    @Override
    public String toString() {
        return "TermsObservable [wasSuccess " + this.downloadSuccessful + "]";
    }
}
