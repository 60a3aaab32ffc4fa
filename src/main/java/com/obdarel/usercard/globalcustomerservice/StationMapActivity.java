/*
 * Shows a map centred on a service station whose street address arrives as the "address" intent
 * extra. onCreate sets up the map view and starts a background thread that geocodes the address
 * with the platform Geocoder. When that finds nothing, the thread falls back to Google's geocoding
 * web service. A found position goes to showPosition; if both lookups fail, the thread posts
 * MSGADDRESSNOTFOUND to mHandler, which shows a toast and closes the activity.
 */
package com.obdarel.usercard.globalcustomerservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obdarel.usercard.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StationMapActivity extends MapActivity{
	private static final String TAG="StationMapActivity";
	private MapView mMapView = null;
	private MapController mMapCon;
	private Geocoder mGeo;
	private String mAddress;
	/**
	 * Latitude and longitude in degrees, as read from the web service's JSON.
	 */
	class Location
	{
		double lat;
		double lng;
	}
	private static final String GOOGLEMAPURL = "http://ditu.google.com/maps/api/geocode/json?address=%s&sensor=false";
	/**
	 * Performs blocking network I/O, so it must run off the UI thread, as the worker thread in
	 * onCreate does. It returns the first result's geometry.location, or null on a non-200 status,
	 * an empty results array, or any network or JSON error.
	 */
	public Location getCoordinateFromGoogle(String addr)
	{
		String address = null;

		try {
			// Encoding keeps spaces and non-ASCII characters of the address valid inside the query
			// string.
			address = URLEncoder.encode(addr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		final String getCoordinateURL = String.format(GOOGLEMAPURL, address);

		try 
		{
			BasicHttpParams httpParameters = new BasicHttpParams();
			// The limit applies both to connecting and to waiting for data, so each phase can
			// block for up to about 20 seconds.
			final int timeout = 20000; // 20secs

			HttpConnectionParams.setConnectionTimeout(httpParameters,timeout);            
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);          
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getCoordinateURL);
			HttpResponse response = httpclient.execute(httppost);
			int ret = response.getStatusLine().getStatusCode();
			if(ret != HttpStatus.SC_OK) return null;

			String strEntity = EntityUtils.toString(response.getEntity());
			try {
				JSONObject json = new JSONObject(strEntity);
				if (json == null) return null;

				JSONArray resultsJson = json.getJSONArray("results");
				if (resultsJson == null) return null;

				if (resultsJson.length() <= 0) return null;

				JSONObject geometryJson = null;
				try {
					// Only the first result is used.
					geometryJson = ((JSONObject)resultsJson.get(0)).getJSONObject("geometry");
					if (geometryJson != null) {
						try {
							JSONObject locationJson = geometryJson.getJSONObject("location");
							if (locationJson != null) {
								Location location = new Location();
								location.lat = locationJson.getDouble("lat");
								location.lng = locationJson.getDouble("lng");
								return location;
							}

						} catch (Exception e) {
							Log.e(TAG,"get location json error");
						}
					}
				} catch (Exception e) {
					Log.e(TAG,"get geometry json error");
				}
			} catch (Exception e) {
				Log.e(TAG,"get result json error");
			}

		} catch (Exception e) {
			Log.e(TAG,"network error");
		}

		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        

		final Intent intent = getIntent();
		mAddress = intent.getStringExtra("address");

		setContentView(R.layout.station_map_view);	
		// The Geocoder matches and returns names using the device's current locale.
		mGeo = new Geocoder(this, getResources().getConfiguration().locale);
		mMapView = (MapView)findViewById(R.id.mapview);
		mMapView.setTraffic(true);
		mMapView.setSatellite(false);
		mMapView.setStreetView(true);
		mMapView.setBuiltInZoomControls(true);
		mMapCon = mMapView.getController();
		// Geocoding blocks, so it runs off the UI thread, and results reach the UI only through
		// showPosition or mHandler.
		new Thread() {
			public void run() {
				List<Address> addResults = null;
				try {
					// Asks for at most one match; an IOException leaves addResults null, which
					// triggers the web fallback.
					addResults = mGeo.getFromLocationName(mAddress, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(addResults == null || addResults.size() == 0) {
					Location loc = getCoordinateFromGoogle(mAddress);
					if (loc != null)
					{
						// GeoPoint takes microdegrees, so a latitude of 48.8566 becomes 48856600.
						GeoPoint p = new GeoPoint((int)(loc.lat * 1E6), (int)(loc.lng * 1E6));
						showPosition(p);
					}
					else
					{
						mHandler.sendEmptyMessage(MSGADDRESSNOTFOUND);
					}
					// Returning here keeps the fallback path from reaching addResults.get(0),
					// which would fail on an empty list.
					return;
				}
				final Address address = addResults.get(0);
				GeoPoint p = new GeoPoint((int)(address.getLatitude() * 1E6), 
						(int)(address.getLongitude() * 1E6));

				showPosition(p);
			}
		}.start();
	}

	/** Centres the map on p and marks it there; the geocoding thread calls it, so it runs on the UI thread. */
	private void showPosition(final GeoPoint p) {
		runOnUiThread(new Runnable() {
			public void run() {
				mMapCon.setCenter(p);
				mMapCon.setZoom(16);
				
				List<Overlay> overlays = mMapView.getOverlays();
				overlays.add(new PositionOverlay(p, StationMapActivity.this, R.drawable.icon_navigation));
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * The handler is created while the activity is constructed, so its messages are handled on the
	 * main thread; any other message code is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);            
			switch (msg.what) {
			case MSGADDRESSNOTFOUND:
				Toast.makeText(StationMapActivity.this, R.string.sns_global_customerservice_station_not_found, Toast.LENGTH_LONG).show();
				StationMapActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private static final int MSGADDRESSNOTFOUND = 4097;

	class PositionOverlay extends Overlay
	{
		private GeoPoint geoPoint;
		private Context context;
		private int drawable;
		public PositionOverlay(GeoPoint geoPoint, Context context, int drawable)
		{
			super();
			this.geoPoint = geoPoint;
			this.context = context;
			this.drawable = drawable;
		}

		/**
		 * The geo point is projected to screen pixels on every draw so the marker follows panning
		 * and zooming. The bitmap's bottom centre sits on the point, so a 32x40 icon at (100,200)
		 * is drawn from (84,160).
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow)
		{
			Projection projection = mapView.getProjection();
			Point point = new Point();
			projection.toPixels(geoPoint, point);

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawable);
			canvas.drawBitmap(bmp, point.x - bmp.getWidth() / 2,
					point.y - bmp.getHeight(), null);
			super.draw(canvas, mapView, shadow);
		}
	}
}
