/*
 * Shows a single-message dialog styled from a TermsUIConfig. The constructor inflates the content
 * view straight away, so setMessage and setAcceptButton can fill their views before the dialog is
 * shown. Styling is applied later, in onCreate. Every view is found by resolving its id name
 * against packageName on each call.
 */
package com.velteno.libterms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.utils.GraphicsUtils;

/**
 * Dialog whose layout and view ids are looked up by name in the host package, so the host app must
 * ship an "info_dialog" layout and the velteno_dialog* ids. Renaming any of them breaks only at
 * runtime.
 */
class InfoDialog extends Dialog {

    private final TermsUIConfig config;
    private final String packageName;

    public InfoDialog(final Context context, int theme, final TermsUIConfig config, String packageName) {
        super(context, theme);
        this.config = config;
        this.packageName = packageName;
        final int resId = context.getResources().getIdentifier("info_dialog", "layout", packageName);
        setContentView(View.inflate(context, resId, null));
    }


    /**
     * Makes the window background transparent so only the layout's own background shows, then
     * styles the accept button, the message and the root view. Any config field left null keeps
     * the layout's default for that view.
     */
    private void applyTheme() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final Button btn = (Button) this.findViewById(getContext().getResources().getIdentifier("velteno_dialogAcceptButton", "id", packageName));
        if (config.acceptButtonTextColor != null) btn.setTextColor(config.acceptButtonTextColor);

        if(config.acceptButtonBackgroundImage != null) {
            GraphicsUtils.setBackground(btn, GraphicsUtils.createStateListDrawableForButtonUsingResource(getContext(), config.acceptButtonBackgroundImage));
        }
        if (config.labelColor != null) {
            ((TextView) this.findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName))).setTextColor(config.labelColor);
        }
        if(config.activityBackgroundImage != null) {
            this.findViewById(getContext().getResources().getIdentifier("velteno_dialog", "id", packageName)).setBackgroundResource(config.activityBackgroundImage);
        }
    }

    public void setMessage(CharSequence message) {
        ((TextView) this.findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName)))
                .setText(message);
    }

    /**
     * Forces the button visible and sets its label. A tap only dismisses the dialog; no other
     * callback is notified.
     */
    public void setAcceptButton(String text) {
        Button acceptBtn = (Button) this.findViewById(
                getContext().getResources().getIdentifier("velteno_dialogAcceptButton", "id", packageName));
        acceptBtn.setVisibility(View.VISIBLE);
        acceptBtn.setText(text);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first. applyTheme depends on the content view set in the
        // constructor, so its findViewById lookups can find their views here.
        super.onCreate(savedInstanceState);
        applyTheme();
    }
}
