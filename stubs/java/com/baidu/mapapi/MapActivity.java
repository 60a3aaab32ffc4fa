/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MapActivity: an Activity that hosts a MapView and ties it to the
 * started BMapManager.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
