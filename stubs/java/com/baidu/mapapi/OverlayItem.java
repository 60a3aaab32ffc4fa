/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.OverlayItem: one marker of an ItemizedOverlay.
 */
package com.baidu.mapapi;

public class OverlayItem {
	public OverlayItem(GeoPoint point, String title, String snippet) {
	}
}
