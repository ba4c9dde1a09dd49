/*
 * Checks the drawn geometry of the determinate ring and bar against a maximum of 200 by drawing
 * each indicator onto a canvas that records calls instead of painting. indicator() shows the HUD,
 * digs the indicator view out of the dialog and gives it a size so draw has bounds.
 */
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.fenvelio.immersivemode.ImmersiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KProgressHUDTest {

    /**
     * Records the sweep of each arc and the right edge of each rounded rectangle drawn.
     */
    private static final class Recording extends Canvas {
        final List<Float> arcs = new ArrayList<Float>();
        final List<Float> roundRectRights = new ArrayList<Float>();

        Recording() {
            // The 400 by 400 bitmap only gives the Canvas a backing surface; the overridden draw
            // calls record and paint nothing.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs.add(sweepAngle);
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            roundRectRights.add(rect.right);
        }
    }

    private static View indicator(KProgressHUD hud) {
        hud.show();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        View indicator = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Both specs of 0 mean UNSPECIFIED with size 0, so the view measures to its own preferred
        // size, which layout then applies.
        indicator.measure(0, 0);
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        return indicator;
    }

    @Test
    public void ringAndBarShowProgressAgainstTheMaximum() {
        Activity activity = Robolectric.buildActivity(ImmersiveActivity.class).setup().get();

        KProgressHUD ringHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).setMaxProgress(200);
        View ring = indicator(ringHud);
        ringHud.setProgress(50);
        Recording canvas = new Recording();
        ring.draw(canvas);
        // Progress 50 of 200 is a quarter, so the first arc sweeps 360 × 0.25 = 90 degrees and the
        // second covers the other 270.
        assertEquals(90f, canvas.arcs.get(0), 0.01f);
        assertEquals(270f, canvas.arcs.get(1), 0.01f);

        KProgressHUD barHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.BAR_DETERMINATE).setMaxProgress(200);
        View bar = indicator(barHud);
        barHud.setProgress(50);
        canvas = new Recording();
        bar.draw(canvas);
        barHud.setProgress(200);
        bar.draw(canvas);
        // Each draw records two rounded rectangles, so entries 1 and 3 are the second rectangle of
        // the draw at 50 and at 200; their right edges relate as 50 / 200 = 0.25.
        assertEquals(0.25f, canvas.roundRectRights.get(1) / canvas.roundRectRights.get(3), 0.001f);
    }
}
