/*
 * Sends verbose log lines under one fixed tag, so the login module's output can be filtered
 * together.
 */
package com.ralsadex.login.util;

import android.util.Log;

/**
 * 登录 SDK 的日志
 */
public class LogUtil {

	private static final String TAG = "LoginSDK";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
