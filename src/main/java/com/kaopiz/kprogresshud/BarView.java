/*
 * Draws a horizontal progress bar: a rounded white outline with a rounded white fill inside it
 * whose right edge follows progress against max. onMeasure fixes the view's size, onSizeChanged
 * fits the outline to that size, and setProgress moves the fill's right edge and asks for a redraw
 * so onDraw paints both shapes.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class BarView extends View implements Determinate {

    public BarView(Context context) {
        super(context);
        init();
    }

    private Paint outlinePaint;
    private Paint progressPaint;
    private int max = 100;
    private int progress = 0;
    private RectF progressRect;
    private RectF outlineRect;
    private float padding;

    private void init() {
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The same 2 dp is the inset used in onSizeChanged, which keeps this centred stroke inside
        // the view's bounds.
        outlinePaint.setStrokeWidth(Helper.dpToPixel(2, this.getContext()));
        outlinePaint.setColor(Color.WHITE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.WHITE);

        padding = Helper.dpToPixel(5, this.getContext());
        progressRect = new RectF(padding, padding, (getWidth() - padding) * progress / max, getHeight() - padding);
        outlineRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives round ends. The outline is drawn first, so the
        // fill paints over it.
        canvas.drawRoundRect(outlineRect, outlineRect.height()/2, outlineRect.height()/2, outlinePaint);
        canvas.drawRoundRect(progressRect, progressRect.height()/2, progressRect.height()/2, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure specs are ignored. At density 2, dpToPixel gives 200 × 40 pixels.
        setMeasuredDimension(Helper.dpToPixel(100, this.getContext()), Helper.dpToPixel(20, this.getContext()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int stroke = Helper.dpToPixel(2, getContext());
        // The outline depends only on the view's size, so it is set only here.
        outlineRect.set(stroke, stroke, w - stroke, h - stroke);
    }

    @Override
    public void setMax(int max) {
        // The bar is not redrawn here, so a new max shows only after the next setProgress.
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        // The right edge scales with progress, e.g. width 300, padding 15, progress 50 and max 100
        // give (300 - 15) * 50 / 100 = 142.5. It only changes when progress is set.
        progressRect.set(padding, padding, (getWidth() - padding) * this.progress / max, getHeight() - padding);
        invalidate();
    }
}
