/*
 * Replaces Geocoder under Robolectric with answers read from two static tables. A reverse lookup
 * returns AT_FIX whatever the coordinates. A name lookup returns the BY_NAME entry for that exact
 * name, or an empty list. maxResults is ignored. The tables are static and outlive a test, so each
 * test fills and clears them itself.
 */
package com.obdarel.usercard.customerservice;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoding service, as tests set it: answers from static tables (empty when unset). */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	public static final List<Address> AT_FIX = new ArrayList<Address>();
	public static final Map<String, Address> BY_NAME = new HashMap<String, Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// A fresh list each call, so a caller that changes the result leaves AT_FIX as it was.
		return new ArrayList<Address>(AT_FIX);
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		if (BY_NAME.containsKey(name)) {
			found.add(BY_NAME.get(name));
		}
		return found;
	}
}
