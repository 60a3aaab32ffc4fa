/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.ItemizedOverlay: an overlay of markers that share one drawable.
 * The stand-in map draws none of them.
 */
package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Moves the drawable's bounds so that its bottom centre is the anchor point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected final void populate() {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}
}
