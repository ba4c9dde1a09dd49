/*
 * Draws a determinate ring: a white arc sweeps clockwise from the top in proportion to progress
 * over max, and a faint grey track covers the rest of the circle. onSizeChanged sets the oval
 * bounds that onDraw later uses, and only setProgress forces a redraw.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class AnnularView extends View implements Determinate {

    public AnnularView(Context context) {
        super(context);
        init(context);
    }

    private Paint progressPaint;
    private Paint trackPaint;
    private int max = 100;
    private int progress = 0;
    private RectF bounds;

    private void init(Context context) {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(Helper.dpToPixel(3, this.getContext()));
        progressPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(Helper.dpToPixel(3, this.getContext()));
        trackPaint.setColor(Color.parseColor("#449E9E9E"));

        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Degrees of arc done, e.g. progress 25 of max 100 gives 25 * 360 / 100 = 90.
        float sweep = progress * 360f / max;
        // 270 degrees is the top, since Android angles run clockwise from three o'clock.
        canvas.drawArc(bounds, 270, sweep, false, progressPaint);
        // The track begins where the progress arc ends, so the two arcs together span 360 degrees.
        canvas.drawArc(bounds, 270 + sweep, 360 - sweep, false, trackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is always 40dp square, whatever the parent's measure specs ask.
        int size = Helper.dpToPixel(40, this.getContext());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int spacing = Helper.dpToPixel(4, getContext());
        // A 4dp inset keeps the 3dp stroke, which straddles the oval's edge, inside the view.
        bounds.set(spacing, spacing, w - spacing, h - spacing);
    }

    @Override
    public void setMax(int max) {
        // There is no invalidate here, so a new max shows only at the next redraw.
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
