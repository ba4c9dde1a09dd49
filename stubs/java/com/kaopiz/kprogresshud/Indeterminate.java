package com.kaopiz.kprogresshud;

/**
 * Stand-in for the progress HUD library's interface of indicators that only show activity.
 */
interface Indeterminate {
    void setAnimationSpeed(float scale);
}
