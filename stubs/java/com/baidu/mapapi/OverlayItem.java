/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.OverlayItem: one marker of an ItemizedOverlay.
 */
package com.baidu.mapapi;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}
}
