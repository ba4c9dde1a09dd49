package com.velteno.libterms.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Drawable helpers for the terms screens.
 */
public final class GraphicsUtils {

    /**
     * Darkens the pressed state so it visibly differs from the normal one.
     */
    private static final int PRESSED_SHADE = 0x66000000;

    private GraphicsUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * @return the drawable with the given id, darkened while pressed.
     */
    public static StateListDrawable createStateListDrawableForButtonUsingResource(Context context, int resourceId) {
        Drawable pressed = context.getResources().getDrawable(resourceId, null).mutate();
        pressed.setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, context.getResources().getDrawable(resourceId, null));
        return states;
    }
}
