package com.velteno.libterms.http;

import com.velteno.libterms.http.REST.Restlet.MaxmindRestletServiceController;
import com.velteno.libterms.http.REST.TermsConfigurationRESTService;
import com.velteno.libterms.model.MaxmindResult;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.TermsLog;

import java.lang.ref.WeakReference;

/**
 * Internal class that takes care of downloading the terms configuration for this
 * locale.
 */
public final class TermsConfigurationDownloadControllerImpl implements
		TermsConfigurationDownloadController {
	private TermsConfig termsConfig;
	private String errorMessage;
	/**
	 * The reference starts out empty so that notifySuccess and notifyFailure do nothing, rather
	 * than throw, before any listener is set.
	 */
	private WeakReference<TermsConfigControllerListener> listenerRef = new WeakReference<TermsConfigControllerListener>(
			null);
	private TermsConfigurationRESTService restService = null;

	/**
	 * Tries at most three times, one straight after another with no delay. It stops at the first
	 * result that has a configuration or whose error is not recoverable. It returns null only when
	 * no attempt produced a result.
	 */
	private TermsConfigurationDownloadResult performDownloadWithRetry() {
		TermsConfigurationDownloadResult downloadResult = null;
		// try a max of 3 times to download the terms configuration
		for (int i = 0; i < 3; i++) {
			try {
				// downloadResult is not reset between attempts. An attempt that throws leaves the
				// previous attempt's result in place, and that result is what gets returned.
				downloadResult = restService.downloadConfiguration();
			} catch (Throwable e) {
				TermsLog.e("Terms", "Error downloading terms configuration (attempt " + (i + 1) + "): " + e);
				// errorMessage changes only when an attempt throws. A returned result that carries
				// an error leaves it as it was.
				errorMessage = e.getLocalizedMessage();
			}
			// if we got successful result return downloaded terms config
			// else if we got an error, check to see if the error is retriable
			if (downloadResult == null || (downloadResult.termsConfiguration == null && downloadResult.errorIsRecoverable)) {
				// keep trying
				continue;
			}
			break;
		}
		return downloadResult;
	}

	private void setListener(TermsConfigControllerListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Invalid Listener");
		}
		// The reference is weak, so the controller does not keep the listener alive. Once the
		// listener is collected, results are dropped without notice.
		listenerRef = new WeakReference<TermsConfigurationDownloadController.TermsConfigControllerListener>(
				listener);
	}

	private void createRestService(TermsConfigurationRequestParameters parameters) {
		restService = new MaxmindRestletServiceController();
	}

	private void startDownload(TermsConfigurationRequestParameters parameter,
			TermsConfigControllerListener listener) {
		setListener(listener);
		createRestService(parameter);
		TermsConfigurationDownloadResult configurationResult = performDownloadWithRetry();
		if (configurationResult != null && configurationResult.termsConfiguration != null) {
			// if a result was downloaded, return the success
			TermsLog.d("TermsConfigurationDownloadControllerImpl", "Successful terms config download");
			onDownloadSuccess(parameter.endpoint, configurationResult);
		} else if (parameter.localeCountry != null) {
			// if configuration hasn't downloaded successfully, but we have locale information
			// to work with, default to that instead
			TermsLog.w("TermsConfigurationDownloadControllerImpl",
					"Unable to get location, defaulting from Locale " + parameter.localeCountry);
			// This fallback runs when no configuration came back but the request has a locale
			// country. It is reported through the success path, so the listener sees it the same
			// way as a real download.
			TermsConfig fromLocale = new MaxmindResult()
					.asTermsConfigFromCountry(parameter.localeCountry);
			onDownloadSuccess(parameter.endpoint, new TermsConfigurationDownloadResult(fromLocale, false));
		} else {
			// the download did not succeed, and no locale information is available
			// fail.
			TermsLog.e("TermsConfigurationDownloadControllerImpl", "Terms download failed and no locale available" + errorMessage);
			handleFailure(errorMessage);
		}
	}

	private void handleFailure(String errorMessage) {
		this.errorMessage = errorMessage;
		notifyFailure();
	}
	
	private void onDownloadSuccess(String endPoint,
			TermsConfigurationDownloadResult result) {
		TermsLog.d("Terms", "Terms configuration download complete [URL " + endPoint + "]");
		this.termsConfig = result.termsConfiguration;
		notifySuccess();
	}

	private void notifySuccess() {
		TermsConfigControllerListener listener = listenerRef.get();
		if (listener != null) {
			listener.termsDownloaded(termsConfig);
		}
	}

	private void notifyFailure() {
		TermsConfigControllerListener listener = listenerRef.get();
		if (listener != null) {
			listener.termsDownloadFailed(errorMessage);
		}
	}

	/**
	 * Starts the terms download synchronously
	 * 
	 * @param parameters
	 *            where to get the download from
	 * @param downloadListener
	 *            who to notify when the download is complete
	 */
	@Override
	public void downloadTermsConfiguration(
			TermsConfigurationRequestParameters parameters,
			TermsConfigControllerListener downloadListener) {
		try {
			// Runs entirely on the caller's thread, including every retry and the listener
			// callback. Any Throwable, even one thrown inside termsDownloaded, is reported as a
			// failure, so a listener can receive both callbacks for one call.
			startDownload(parameters, downloadListener);
		} catch (Throwable e) {
			// report the error to the listener
			handleFailure(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the {@link TermsConfig} for this controller
	 * 
	 * @return the {@link TermsConfig} parsed from the request
	 */
	@Override
	public TermsConfig getCurrentTermsConfig() {
		// Null until a download succeeds. A later failure does not clear it, so the last
		// successful configuration stays available.
		return this.termsConfig;
	}
}
