/*
 * Spins an image in 30-degree steps. Attaching starts a Runnable that advances the angle,
 * invalidates and reposts itself every frameTime ms, and detaching clears spinning to stop it.
 * onDraw applies the stored angle before the image is drawn.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

class SpinView extends ImageView implements Indeterminate {

    public SpinView(Context context, int imageResId) {
        super(context);
        this.imageResId = imageResId;
        init();
    }

    private boolean spinning;
    private float rotateDegrees;
    // delay between frames in milliseconds
    private int frameTime;
    private int imageResId;

    private Runnable updateViewRunnable;

    private void init() {
        setImageResource(imageResId);
        // Integer division gives 83 ms, about 12 frames per second.
        frameTime = 1000 / 12;

        updateViewRunnable = new Runnable() {
            @Override
            public void run() {
                rotateDegrees += 30;
                // Wrapping keeps the angle in 0 to 359, e.g. 330 + 30 = 360 becomes 0.
                rotateDegrees = rotateDegrees < 360 ? rotateDegrees : rotateDegrees - 360;
                invalidate();
                if (spinning) {
                    // The loop reposts itself only while spinning is true. Clearing it ends it
                    // after at most one more frame.
                    postDelayed(this, frameTime);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinning = true;
        post(updateViewRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        spinning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating about the centre first makes the image draw already turned.
        canvas.rotate(rotateDegrees, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public void setAnimationSpeed(float scale) {
        // E.g. scale 2 gives 83 / 2 = 41.5, truncated to 41 ms, so a larger scale spins faster.
        frameTime = (int) (1000 / 12 / scale);
    }
}
