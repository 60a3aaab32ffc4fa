/*
 * Static getters that read device identification values from system properties, each through one
 * shared lookup that turns a missing property or a failed call into an empty string.
 */
package com.obdarel.usercard.app;

import android.os.SystemProperties;

/**
 * The device values kept in system properties (read through the hidden
 * android.os.SystemProperties). Every getter answers "" when the property is unset, never null.
 */
public class FeedbackSystemProperties {

	private static final String KEY_DEVICE = "ro.product.device";
	private static final String KEY_PTH = "ro.usercenter.pth";
	private static final String KEY_BSN = "ro.usercenter.bsn";
	private static final String KEY_PTS = "ro.usercenter.pts";
	private static final String KEY_CU = "ro.usercenter.cu";

	private static String get(String key) {
		String value = null;
		try {
			value = SystemProperties.get(key, "");
		} catch (Throwable e) {
			value = "";
		}
		// Also covers a null from the call, which keeps the getters' never-null rule.
		return value == null ? "" : value;
	}

	/** The project name of the device */
	public static String getDevice() {
		return get(KEY_DEVICE);
	}

	/** Product test (hardware) reference */
	public static String getPTH() {
		return get(KEY_PTH);
	}

	/** Board serial number */
	public static String getBSN() {
		return get(KEY_BSN);
	}

	/** Software reference */
	public static String getPTS() {
		return get(KEY_PTS);
	}

	/** Commercial reference */
	public static String getCU() {
		return get(KEY_CU);
	}
}
