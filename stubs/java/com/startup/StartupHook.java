package com.startup;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an outside hook that runs after the game activity is set up: it logs and returns.
 */
public final class StartupHook {

    private StartupHook() {
    }

    public static void init(Activity activity) {
        Log.i("StartupHook", "init " + activity.getClass().getName());
    }
}
