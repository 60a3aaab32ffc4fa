/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient (no registry serves that
 * SDK). It hands on to the platform: the last known fix of LocationManager (GPS provider when the
 * option opens GPS, else the network provider), and the platform Geocoder for that fix's city
 * (locality) and district (sub-locality). Listeners are called on the main thread, once per scan
 * span until stop(); a null location means no fix is known.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix;
		try {
			fix = manager.getLastKnownLocation(option.openGps ? LocationManager.GPS_PROVIDER
					: LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return null;
		}
		String city = null;
		String district = null;
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				city = addresses.get(0).getLocality();
				district = addresses.get(0).getSubLocality();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BDLocation(city, district);
	}
}
