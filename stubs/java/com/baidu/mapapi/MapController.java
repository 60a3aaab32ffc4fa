/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MapController: moves a MapView. The stand-in keeps the centre.
 */
package com.baidu.mapapi;

public class MapController {
	GeoPoint center;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}
}
