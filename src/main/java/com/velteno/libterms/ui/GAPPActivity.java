/*
 * Shows the advisory string in a bare TextView and finishes itself after the delay carried in the
 * launching intent. The string is resolved by name in the resource package read from the stored
 * shared config, which is loaded first.
 */
package com.velteno.libterms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.velteno.libterms.config.SharedData;

/**
 * Shows the health advisory for the intent's healthAdvisoryDisplayMillis, then closes.
 */
public final class GAPPActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedData sharedData = new SharedData(this.getApplicationContext());
        sharedData.loadStoredConfig();
        String packageName = sharedData.getResourcePackageNameOrDefault();

        TextView advisory = new TextView(this);
        advisory.setText(this.getResources().getIdentifier("velteno_gappAdvisory", "string", packageName));
        this.setContentView(advisory);

        // A missing extra yields 0, so the finish is posted for the next pass of the looper this
        // Handler was created on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GAPPActivity.this.finish();
            }
        }, this.getIntent().getLongExtra("healthAdvisoryDisplayMillis", 0L));
    }
}
