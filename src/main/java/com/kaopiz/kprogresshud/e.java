package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Indeterminate spinner that rotates its image in steps while it is attached to a window.
 */
class e extends ImageView implements Indeterminate {

    public e(Context context, int imageResId) {
        super(context);
        this.e_2 = imageResId;
        a();
    }

    // whether the spin loop keeps running
    private boolean c;
    // current rotation in degrees
    private float a;
    // delay between frames in milliseconds
    private int b;
    // image resource id
    private int e_2;

    private Runnable d;

    private void a() {
        setImageResource(e_2);
        // 1000 / 12 in integer maths is 83 ms, about 12 frames per second.
        b = 1000 / 12;

        d = new Runnable() {
            @Override
            public void run() {
                // 30 degrees per frame makes a full turn in 12 frames, about one second at the
                // default delay. The next line wraps 360 back to 0.
                a += 30;
                a = a < 360 ? a : a - 360;
                invalidate();
                if (c) {
                    // The loop reposts itself only while c is true. Clearing c ends it after at
                    // most one more frame.
                    postDelayed(this, b);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        c = true;
        // Attaching starts the loop again from the current angle.
        post(d);
    }

    @Override
    protected void onDetachedFromWindow() {
        c = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is rotated about the view's centre before ImageView draws, so the image spins
        // in place.
        canvas.rotate(a, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public void setAnimationSpeed(float scale) {
        // Scale divides the delay, e.g. scale 2 gives (int) (83 / 2.0) = 41 ms, twice as fast.
        b = (int) (1000 / 12 / scale);
    }
}
