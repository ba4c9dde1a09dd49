/*
 * Builds the dialog once, with a placeholder view at index 0 of the box, which setStyle and
 * setCustomView replace with the indicator; create applies the spinner style. The determinate
 * field is set only for an indicator that is Determinate, so progress calls do nothing after a
 * custom view. The show and dismiss methods check isShowing first, so repeated calls do nothing.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the progress HUD library's dialog: a dark rounded box holding the indicator of the
 * chosen style (or a custom view in its place) above an optional label. The spinner's image is the
 * drawable "kprogresshud_spinner" of the context's package.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
    }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout box;
    private final TextView label;
    private Determinate determinate;

    private KProgressHUD(Context context) {
        this.context = context;

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(Helper.dpToPixel(10, context));

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(Helper.dpToPixel(20, context), Helper.dpToPixel(20, context), Helper.dpToPixel(20, context), Helper.dpToPixel(20, context));
        box.setBackground(background);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setVisibility(View.GONE);
        box.addView(new View(context));
        box.addView(label);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context).setStyle(Style.SPIN_INDETERMINATE);
    }

    public KProgressHUD setStyle(Style style) {
        View indicator;
        if (style == Style.ANNULAR_DETERMINATE) {
            indicator = new AnnularView(context);
        } else if (style == Style.BAR_DETERMINATE) {
            indicator = new BarView(context);
        } else {
            indicator = new SpinView(context, context.getResources().getIdentifier("kprogresshud_spinner", "drawable", context.getPackageName()));
        }
        determinate = indicator instanceof Determinate ? (Determinate) indicator : null;
        return setIndicator(indicator);
    }

    /**
     * Shows the view in the indicator's place.
     */
    public KProgressHUD setCustomView(View view) {
        determinate = null;
        return setIndicator(view);
    }

    private KProgressHUD setIndicator(View view) {
        box.removeViewAt(0);
        box.addView(view, 0);
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * The HUD can be cancelled (back key) only with a listener, which is told when it is.
     */
    public KProgressHUD setCancellable(DialogInterface.OnCancelListener listener) {
        dialog.setCancelable(listener != null);
        dialog.setOnCancelListener(listener);
        return this;
    }

    public KProgressHUD setMaxProgress(int max) {
        if (determinate != null) {
            determinate.setMax(max);
        }
        return this;
    }

    public void setProgress(int progress) {
        if (determinate != null) {
            determinate.setProgress(progress);
        }
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
