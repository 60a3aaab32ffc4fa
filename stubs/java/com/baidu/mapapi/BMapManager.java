/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.BMapManager: the map engine. The stand-in holds the Context that
 * MKSearch geocodes with, accepts any non-empty key and keeps the started state.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;
	private final MKLocationManager locationManager = new MKLocationManager();
	private MKGeneralListener listener;
	private boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		this.listener = listener;
		return strKey != null && strKey.length() > 0;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
		listener = null;
	}
}
