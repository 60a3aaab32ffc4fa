/*
 * Stand-in for the Google Maps API v1 (the "Google APIs" add-on's maps.jar, served by no registry):
 * com.google.android.maps.MapController, which centres and zooms its MapView (from any thread).
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
	}

	public int setZoom(int zoomLevel) {
		// The upper bound is fixed at 21 in this stub.
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.postInvalidate();
		return mapView.zoom;
	}
}
