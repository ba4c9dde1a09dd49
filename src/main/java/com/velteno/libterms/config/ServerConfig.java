package com.velteno.libterms.config;

/**
 * Values used when the downloaded terms config gives none.
 */
public final class ServerConfig {

    /**
     * Age a user must have reached to pass the age gate.
     */
    public static final int GLOBAL_MINIMUM_AGE = 13;

    /**
     * How long the terms screen stays locked after an under-age answer.
     */
    public static final int GLOBAL_DEFAULT_WAIT_TIME_SECONDS = 60;

    private ServerConfig() {
    }
}
