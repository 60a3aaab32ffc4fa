/*
 * Static checks of network and GPS state through the system services. The Wi-Fi checks read the
 * active network only, and a missing service counts as not connected.
 */
package com.obdarel.usercard.app;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network and GPS state checks.
 */
public class NetWorkUtil {

	// How long checkandwaitWifiConnection waits for Wi-Fi to come up
	private static final long WIFI_WAIT_MS = 3000;
	private static final long WIFI_POLL_MS = 500;

	/** True when the active network is connected. */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the active network is a connected Wi-Fi one. */
	public static boolean checkWifiConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Checks Wi-Fi, waiting a short bounded time for it to connect. */
	public static boolean checkandwaitWifiConnection(Context context) {
		// Checks at once and then every 500 ms until 3000 ms have passed: at roughly 0, 500, up to
		// 3000 ms, so about seven checks. The calling thread blocks for up to about three seconds.
		long end = System.currentTimeMillis() + WIFI_WAIT_MS;
		while (true) {
			if (checkWifiConnection(context)) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(WIFI_POLL_MS);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and counts as no Wi-Fi.
				return false;
			}
		}
	}

	/** True when the GPS location provider is switched on. */
	public static boolean checkGPSConnection(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Reports only whether the provider is enabled, not whether a fix exists.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Opens the system location settings (from any context, so in a new task). */
	public static void openGPSSettingsActivity(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
