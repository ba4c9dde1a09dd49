package com.google.example.games.pluginsupport;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
