/*
 * Every read and write goes through prefs, so all keys share one private preference file. Writes
 * use commit, which writes to disk before returning, and its success result is ignored.
 */
package com.obdarel.usercard.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's own preference file. Unset keys read as null (String), 0 (int),
 * false (boolean) or the given default.
 */
public class SharedPreferenceUtil {

	private static final String PREFS_NAME = "usercenter";
	private static final String KEY_TIMES = "times";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String readString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void saveString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * The same as saveString, under a second name.
	 */
	public static void save(Context context, String key, String value) {
		saveString(context, key, value);
	}

	// The "times" value: "1" once the feedback notification has been shown
	public static void saveTimes(Context context, String value) {
		saveString(context, KEY_TIMES, value);
	}

	public static String getTimes(Context context) {
		return readString(context, KEY_TIMES);
	}

	/**
	 * An unset key reads as 0; reading a key stored with another type makes SharedPreferences
	 * throw ClassCastException.
	 */
	public static int readInt(Context context, String key) {
		return readInt(context, key, 0);
	}

	public static int readInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * Here the caller supplies the default, unlike the one-argument int, boolean and string reads.
	 */
	public static long readLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static boolean readBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
