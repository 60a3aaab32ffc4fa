/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MapController: moves a MapView. The stand-in map has nothing to move.
 */
package com.baidu.mapapi;

public class MapController {
	public void animateTo(GeoPoint point) {
	}

	public void setCenter(GeoPoint point) {
	}
}
