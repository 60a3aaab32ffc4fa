/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKSearch: the online search. The stand-in geocodes through the
 * platform Geocoder (with the engine's Context) and reports to onGetAddrResult on the main thread:
 * error 0 with the point, ERROR_NOT_FOUND when the Geocoder knows no such address, ERROR_NETWORK
 * when it fails.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class MKSearch {
	public static final int ERROR_NETWORK = 2;
	public static final int ERROR_NOT_FOUND = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null;
	}

	/** Looks up addr (in city, which is put in front when addr does not name it). */
	public int geocode(final String addr, final String city) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String query = addr;
				if (city != null && addr != null && !addr.contains(city)) {
					query = city + addr;
				}
				MKAddrInfo info = null;
				int error;
				try {
					List<Address> found = new Geocoder(manager.context).getFromLocationName(query, 1);
					if (found != null && found.size() > 0) {
						info = new MKAddrInfo();
						info.geoPt = new GeoPoint((int) (found.get(0).getLatitude() * 1E6),
								(int) (found.get(0).getLongitude() * 1E6));
						info.strAddr = addr;
						error = 0;
					} else {
						error = ERROR_NOT_FOUND;
					}
				} catch (IOException e) {
					error = ERROR_NETWORK;
				}
				listener.onGetAddrResult(info, error);
			}
		});
		return 0;
	}
}
