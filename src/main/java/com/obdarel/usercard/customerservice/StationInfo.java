package com.obdarel.usercard.customerservice;

/**
 * One China service station as map.xml holds it: province, city, name, address and its phone
 * numbers in one string, separated by "/", "," or "、".
 */
public class StationInfo {
	private String mProvince = "";
	private String mCity = "";
	private String mName = "";
	private String mAddress = "";
	private String mTelephony = "";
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
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public String getAddress() {
		return mAddress;
	}
	public void setAddress(String address) {
		mAddress = address;
	}
	public void setTelephony(String contact) {
		mTelephony = contact;
	}

	public String[] getPhoneNumbers() {
		String temp = mTelephony.replace(",", "/").replace("、", "/");
		String tempNum[] = temp.split("/");
		String contactNum[] = new String[tempNum.length];
		for (int i = 0; i < tempNum.length; ++i) {
			contactNum[i] = tempNum[i].trim();
		}
		return contactNum;
	}

	/** The numbers one per line (portrait rows) or side by side (landscape rows). */
	public String getPhoneNumberString(boolean isLand) {
		String[] numbers = getPhoneNumbers();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < numbers.length; ++i) {
			builder.append(numbers[i]);
			if (i < numbers.length - 1) {
				builder.append(isLand ? "   " : "\n");
			}
		}
		return builder.toString();
	}
	public String getPhoneNumberString() {
		return getPhoneNumberString(false);
	}
	public String getLandPhoneNumberString() {
		return getPhoneNumberString(true);
	}
}
