package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Determinate bar: a rounded outline with a rounded fill whose width follows progress.
 */
class b extends View implements Determinate {

    public b(Context context) {
        super(context);
        a();
    }

    // border paint
    private Paint a;
    // fill paint
    private Paint b;
    /**
     * e is the maximum and f the current progress.
     */
    private int e = 100;
    private int f = 0;
    // progress rectangle
    private RectF d;
    // border rectangle
    private RectF c_3;
    // inner padding
    private float g;

    private void a() {
        a = new Paint(Paint.ANTI_ALIAS_FLAG);
        a.setStyle(Paint.Style.STROKE);
        a.setStrokeWidth(c.a(2, this.getContext()));
        a.setColor(Color.WHITE);

        b = new Paint(Paint.ANTI_ALIAS_FLAG);
        b.setStyle(Paint.Style.FILL);
        b.setColor(Color.WHITE);

        g = c.a(5, this.getContext());
        // Width and height are still 0 in the constructor, so this only gives a placeholder fill
        // rect. setProgress sets the real one.
        d = new RectF(g, g, (getWidth() - g) * f / e, getHeight() - g);
        c_3 = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives each rectangle fully rounded ends.
        canvas.drawRoundRect(c_3, c_3.height()/2, c_3.height()/2, a);
        canvas.drawRoundRect(d, d.height()/2, d.height()/2, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(c.a(100, this.getContext()), c.a(20, this.getContext()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int stroke = c.a(2, getContext());
        // Insets the outline by the stroke width so the border is not clipped. The fill rect is
        // not touched here.
        c_3.set(stroke, stroke, w - stroke, h - stroke);
    }

    @Override
    public void setMax(int max) {
        this.e = max;
    }

    @Override
    public void setProgress(int progress) {
        this.f = progress;
        // The right edge scales with progress, e.g. width 300, g 15, f 50, e 100 give (300 - 15) *
        // 50 / 100 = 142.5. It only changes when progress is set.
        d.set(g, g, (getWidth() - g) * this.f / e, getHeight() - g);
        invalidate();
    }
}
