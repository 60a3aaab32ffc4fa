package com.obdarel.usercard.globalcustomerservice;

public class HotlineInfo {
	private String mCounty;
	private String mContact;
	private String mContactCategories;
	public String getCounty() {
		return mCounty;
	}
	public void setCounty(String county) {
		mCounty = county;
	}
	public String getCountact() {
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
	public String[] getPhoneNumbers(){
		String temp=mContact.replace(",","/").replace("、", "/");
		String tempNum[]=temp.split("/");
		String contactNum[]=new String[tempNum.length];
		for(int i = 0; i < tempNum.length; ++i){
			contactNum[i]=tempNum[i].trim();
		}
		return contactNum;
	}
	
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
