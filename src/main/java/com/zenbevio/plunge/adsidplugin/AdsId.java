package com.zenbevio.plunge.adsidplugin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdsId {
	
	/**
	 * Blocks while it reaches Google Play services, so call it off the main thread. Returns null
	 * when Play services is missing, unreachable or needs repair.
	 */
	public String getIdThread(Activity activity)
	{
		Context applicationContext = activity.getApplicationContext();
		AdvertisingIdClient.Info adInfo = null;

		try {
			adInfo = AdvertisingIdClient
					.getAdvertisingIdInfo(applicationContext);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services.

		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely.

		} catch (GooglePlayServicesRepairableException e) {

		}

		// No advertising id could be obtained
		if (adInfo == null) {
			return null;
		}

		String id = adInfo.getId();
		adInfo.isLimitAdTrackingEnabled();

		return id;
	}
}
