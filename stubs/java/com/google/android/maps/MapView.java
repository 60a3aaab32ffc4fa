/*
 * Stand-in for the Google Maps API v1 (the "Google APIs" add-on's maps.jar, served by no registry):
 * com.google.android.maps.MapView. The stand-in has no map tiles: it draws a plain background and
 * then its overlays, placed by a Web Mercator projection around its centre at its zoom level.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View {
	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	/**
	 * setTraffic, setSatellite, setStreetView and setBuiltInZoomControls do nothing in this stub,
	 * unlike Google Maps v1, where they switch the traffic, satellite and street-view layers and
	 * show the zoom controls.
	 */
	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		final double scale = 256.0 * Math.pow(2, zoom);
		final GeoPoint c = center;
		final double cx = worldX(c, scale);
		final double cy = worldY(c, scale);
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = (int) Math.round(getWidth() / 2.0 + worldX(in, scale) - cx);
				out.y = (int) Math.round(getHeight() / 2.0 + worldY(in, scale) - cy);
				return out;
			}
		};
	}

	private static double worldX(GeoPoint p, double scale) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * scale;
	}

	private static double worldY(GeoPoint p, double scale) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
