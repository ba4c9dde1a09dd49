package com.kaopiz.kprogresshud;

/**
 * Stand-in for the progress HUD library's interface of indicators that show progress against a
 * maximum.
 */
interface Determinate {
    void setMax(int max);

    void setProgress(int progress);
}
