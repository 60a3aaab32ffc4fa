/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation (no registry serves that SDK):
 * one position fix with the city and district the platform Geocoder gave for it.
 */
package com.baidu.location;

public class BDLocation {
	private final String city;
	private final String district;

	public BDLocation(String city, String district) {
		this.city = city;
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
