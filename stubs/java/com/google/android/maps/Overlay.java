/*
 * Stand-in for the Google Maps API v1 (the "Google APIs" add-on's maps.jar, served by no registry):
 * com.google.android.maps.Overlay, something MapView draws over its (here empty) map.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
