/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.BMapManager: the map engine. The stand-in holds the Context that
 * MKSearch geocodes with and accepts any non-empty key.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;
	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return strKey != null && strKey.length() > 0;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
