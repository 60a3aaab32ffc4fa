/*
 * Collects device identifiers as strings for reporting, with each getter falling back to "NA" when
 * the value is absent or unusable. Three values come from FeedbackSystemProperties and must start
 * with an ASCII letter or digit. The WLAN and Bluetooth MAC addresses come from the Android
 * services and only need to be non-empty. The getters are independent and share only the Context
 * held for the WiFi lookup.
 */
package com.obdarel.usercard.qualjni;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obdarel.usercard.app.FeedbackSystemProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualComDeviceInfo {
	/**
	 * Needed only by getWifiAdress, to reach the WiFi system service.
	 */
	private Context mcontext;
	/**
	 * device info
	 */
	public QualComDeviceInfo(Context context) {
		mcontext = context;
	}
	/**
	 * 1 product test
	 */
	public String getPTH() {
		String strReturn = FeedbackSystemProperties.getPTH();
		// With the leading anchor, find() tests only the first character: "V1.2" is kept, while ""
		// or "-x" becomes "NA".
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]");
		Matcher matcher = pattern.matcher(strReturn);
		if (!matcher.find()) {
			strReturn = "NA";
		}
		return strReturn;
	}

	/**
	 * 2 sn
	 */
	public String getBSN () {
		String strReturn = FeedbackSystemProperties.getBSN();
		if (strReturn.length() < 1) {
			strReturn = "NA";
		}
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]");
		Matcher matcher = pattern.matcher(strReturn);

		if (!matcher.find()) {
			strReturn = "NA";
		}
		return strReturn;
	}

	/**
	 * 3 sw
	 */
	public String getPTS() {
		String strReturn = "NA";
		// A null property makes matcher() throw, and any such exception is turned into "NA".
		try {
			strReturn = FeedbackSystemProperties.getPTS();
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]");
			Matcher matcher = pattern.matcher(strReturn);
			if (!matcher.find()) {
				strReturn = "NA";
			}
		} catch (Exception ex) {
			strReturn = "NA";
		}
		
		return strReturn;
	}

	/**
	 * 4 wlan mac address
	 */
	public String getWifiAdress() {
		WifiManager wifimanage = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		String strReturn = wifiinfo.getMacAddress();
		if (null ==strReturn || strReturn.length() < 1) {
			strReturn = "NA";
		}
		return strReturn;
	}
	
	public String getCU() {
		String com_ref = "";
		try {
			com_ref = FeedbackSystemProperties.getCU();
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]");
			Matcher matcher = pattern.matcher(com_ref);
			if (!matcher.find()) {
				com_ref = "NA";
			}
		} catch (Exception ex) {
			com_ref = "NA";
		}
		return com_ref;
	}
	
	public String getBT() {
		// getDefaultAdapter() returns null on devices without Bluetooth, which also ends in "NA".
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		String strResult = btAdapter == null ? null : btAdapter.getAddress();
		if (null == strResult
				|| strResult.length() < 1) {
			strResult = "NA";
		}
		return strResult;
	}
}
