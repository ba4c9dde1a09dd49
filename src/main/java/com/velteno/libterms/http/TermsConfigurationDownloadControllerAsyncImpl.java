package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.model.TermsConfig;

/**
 * Runs {@link TermsConfigurationDownloadControllerImpl} off the main thread and hands its result
 * to the listener on the activity's UI thread.
 */
public final class TermsConfigurationDownloadControllerAsyncImpl implements TermsConfigurationDownloadController {

    private final Activity activity;
    private final TermsConfigurationDownloadControllerImpl controller = new TermsConfigurationDownloadControllerImpl();

    public TermsConfigurationDownloadControllerAsyncImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void downloadTermsConfiguration(final TermsConfigurationRequestParameters parameters,
                                           final TermsConfigControllerListener downloadListener) {
        // The worker's listener holds the caller's one, so the weak reference inside the
        // controller lasts as long as the download.
        final TermsConfigControllerListener onUiThread = new TermsConfigControllerListener() {
            @Override
            public void termsDownloaded(final TermsConfig termsConfig) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.termsDownloaded(termsConfig);
                    }
                });
            }

            @Override
            public void termsDownloadFailed(final String reason) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.termsDownloadFailed(reason);
                    }
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                controller.downloadTermsConfiguration(parameters, onUiThread);
            }
        }, "TermsConfigDownload").start();
    }

    @Override
    public TermsConfig getCurrentTermsConfig() {
        return controller.getCurrentTermsConfig();
    }
}
