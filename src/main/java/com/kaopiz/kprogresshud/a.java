package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Determinate ring: a filled arc for progress over a faint full-circle track.
 */
class a extends View implements Determinate {

    public a(Context context) {
        super(context);
        a(context);
    }

    // progress arc paint
    private Paint a;
    // background ring paint
    private Paint b;
    /**
     * d is the maximum and e the current progress.
     */
    private int d = 100;
    private int e = 0;
    // ring bounds
    private RectF c_3;

    private void a(Context context) {
        a = new Paint(Paint.ANTI_ALIAS_FLAG);
        a.setStyle(Paint.Style.STROKE);
        a.setStrokeWidth(c.a(3, this.getContext()));
        a.setColor(Color.WHITE);

        b = new Paint(Paint.ANTI_ALIAS_FLAG);
        b.setStyle(Paint.Style.STROKE);
        b.setStrokeWidth(c.a(3, this.getContext()));
        b.setColor(Color.parseColor("#449E9E9E"));

        c_3 = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Degrees of arc done, e.g. e = 25 and d = 100 give 25 * 360 / 100 = 90.
        float sweep = e * 360f / d;
        // 270 degrees is the top of the circle, so progress grows clockwise from twelve o'clock.
        // The second arc draws the rest of the track.
        canvas.drawArc(c_3, 270, sweep, false, a);
        canvas.drawArc(c_3, 270 + sweep, 360 - sweep, false, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always square, whatever the parent's measure specs ask for.
        int size = c.a(40, this.getContext());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int spacing = c.a(4, getContext());
        // The stroke is centred on the oval's edge, so insetting the bounds keeps it from being
        // clipped at the view edges.
        c_3.set(spacing, spacing, w - spacing, h - spacing);
    }

    @Override
    public void setMax(int max) {
        // No invalidate here; the new maximum shows on the next redraw, such as the one
        // setProgress triggers.
        this.d = max;
    }

    @Override
    public void setProgress(int progress) {
        this.e = progress;
        invalidate();
    }
}
