/*
 * Holds one country's hotline record, whose contact string may list several numbers separated by
 * commas, "、" or slashes. The two getPhoneNumbers methods either split that string into trimmed
 * numbers or reformat it as display text.
 */
package com.obdarel.usercard.globalcustomerservice;

public class HotlineInfo {
	private String mCountry;
	private String mContact;
	private String mContactCategories;
	public String getCountry() {
		return mCountry;
	}
	public void setCountry(String country) {
		mCountry = country;
	}
	public String getContact() {
		return mContact;
	}
	public void setContact(String contact) {
		mContact = contact;
	}
	public String getContactCategories() {
		return mContactCategories;
	}
	public void setContactCategories(String contactCategories) {
		mContactCategories = contactCategories;
	}
	/**
	 * Both separators become "/" before the split, so "111, 222/333" gives ["111","222","333"].
	 */
	public String[] getPhoneNumbers(){
		String temp=mContact.replace(",","/").replace("、", "/");
		String tempNum[]=temp.split("/");
		String contactNum[]=new String[tempNum.length];
		for(int i = 0; i < tempNum.length; ++i){
			contactNum[i]=tempNum[i].trim();
		}
		return contactNum;
	}
	
	/**
	 * Unlike the array form, this does not trim, so spaces around a separator stay in the
	 * displayed text.
	 */
	public String getPhoneNumbers(boolean isLand) {
		String temp = mContact.replace(",","/").replace("、", "/");
		String contactNum = temp;
		if (isLand) {
			contactNum = temp.replaceAll("/", "   ");
		} else {
			contactNum = temp.replaceAll("/", "\n");
		}

		return contactNum;
	}
}
