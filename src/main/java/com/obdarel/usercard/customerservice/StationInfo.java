/*
 * A China service station that adds province and city to the inherited name, address and telephone
 * fields.
 */
package com.obdarel.usercard.customerservice;

import com.obdarel.usercard.globalcustomerservice.StationGlobalInfo;

/**
 * One China service station as map.xml holds it: province, city, and from StationGlobalInfo its
 * name, address and phone numbers in one string, separated by "/", "," or "、".
 */
public class StationInfo extends StationGlobalInfo {
	/**
	 * Both start as "", so an unparsed station reads as empty text rather than null.
	 */
	private String mProvince = "";
	private String mCity = "";
	public String getProvince() {
		return mProvince;
	}
	public void setProvince(String province) {
		mProvince = province;
	}
	public String getCity() {
		return mCity;
	}
	public void setCity(String city) {
		mCity = city;
	}

	/**
	 * Both phone getters pass to the inherited getPhoneNumberString, with false here and true for
	 * land lines.
	 */
	public String getPhoneNumberString() {
		return getPhoneNumberString(false);
	}
	public String getLandPhoneNumberString() {
		return getPhoneNumberString(true);
	}
}
