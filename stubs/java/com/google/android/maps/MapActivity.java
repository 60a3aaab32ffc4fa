/*
 * Stand-in for the Google Maps API v1 (the "Google APIs" add-on's maps.jar, served by no registry):
 * com.google.android.maps.MapActivity, the Activity a MapView must live in.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
