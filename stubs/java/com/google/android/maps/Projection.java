/*
 * Stand-in for the Google Maps API v1 (the "Google APIs" add-on's maps.jar, served by no registry):
 * com.google.android.maps.Projection, from positions to a MapView's pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/**
	 * Only toPixels exists here; the Google Maps v1 interface also has fromPixels and
	 * metersToEquatorPixels.
	 */
	Point toPixels(GeoPoint in, Point out);
}
