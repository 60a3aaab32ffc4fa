/*
 * Holds one service station's record, with its phone numbers kept as a single separated string in
 * mTelephony. getPhoneNumbers splits that string into separate numbers, and getPhoneNumberString
 * joins them back for display, one per line in portrait or spaced along one line in landscape, as
 * the station list rows show them.
 */
package com.obdarel.usercard.globalcustomerservice;

public class StationGlobalInfo {
	private String mRegion;
	private String mCountry;
	private String mTelephony;
	private String mName;
	private String mAddress;
	private String mFax;
	private String mEmail;
	public String getRegion() {
		return mRegion;
	}
	public void setRegion(String region) {
		mRegion = region;
	}
	public String getCountry() {
		return mCountry;
	}
	public void setCountry(String country) {
		mCountry = country;
	}
	public String getTelephony() {
		return mTelephony;
	}
	public void setTelephony(String contact) {
		mTelephony = contact;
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
	public String getFax() {
		return mFax;
	}
	public void setFax(String fax) {
		mFax = fax;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		mEmail = email;
	}
	
	/**
	 * Commas and "、" become "/" before splitting, so "12、34 / 56" gives ["12","34","56"];
	 * mTelephony must be non-null.
	 */
	public String[] getPhoneNumbers(){
		String temp=mTelephony.replace(",","/").replace("、", "/");
		String tempNum[]=temp.split("/");
		String contactNum[]=new String[tempNum.length];
		for(int i = 0; i < tempNum.length; ++i){
			contactNum[i]=tempNum[i].trim();
		}
		return contactNum;
	}
	/**
	 * Separators go only between numbers, so ["12","34"] gives "12\n34" in portrait and "12   34"
	 * in landscape.
	 */
	public String getPhoneNumberString(boolean isLand) {
		String[] numbers = getPhoneNumbers();
		StringBuilder builder = new StringBuilder();
		final int length = numbers.length;
		if (length > 0) {
			for (int i = 0; i < length; ++i) {
				builder.append(numbers[i].trim());
				if (i < length - 1) {
					if (!isLand) {
						builder.append("\n");
					} else {
						builder.append("   ");
					}
				}
			}
		}
		return builder.toString();
	}
	@Override
	public String toString() {
		// Note that mTelephony is printed under the label "contact".
		return "StationInfo [region=" + mRegion + ", country=" + mCountry + ", contact=" + mTelephony + ", name="
				+ mName + ", address=" + mAddress + ", fax=" + mFax + ", email=" + mEmail + "]";
	}
}
