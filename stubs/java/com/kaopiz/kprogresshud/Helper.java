package com.kaopiz.kprogresshud;

import android.content.Context;

/**
 * Stand-in for the progress HUD library's unit helper.
 */
class Helper {

    /**
     * @return dp density-independent pixels in pixels, rounded.
     */
    static int dpToPixel(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
