/*
 * Static helpers for login state. isLogin and clear read and reset the cookie held by
 * ConfigDataProvider, while save writes access_token into the private "jrdcookie" preferences.
 */
package com.obdarel.usercard.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsadex.login.manager.ConfigDataProvider;
import com.ralsadex.login.manager.Icallback;
import com.ralsadex.login.manager.LoginManager;

public class JrdAuth {
	private final static String KEY = "jrdcookie";
	private final static String TOKEN = "access_token";
	
	public static boolean save(Context context, String accessToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, accessToken);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();

	}
	
	public static String gettokenvalue(Context context){
		return new ConfigDataProvider(context).getCookie();
	}

	public static boolean isLogin(Context context) {
		// The literal string "null" counts as logged out, just like null or empty. Each call
		// builds a new ConfigDataProvider.
		if ("null".equals(gettokenvalue(context)) || TextUtils.isEmpty(gettokenvalue(context)))
			return false;
		return true;
	}

	public static void clear(Context context) {
		new ConfigDataProvider(context).setCookie("");
	}
	
	public static void login(Context context, Icallback icallback) {
		// The callback is registered before goLoading so it is in place when the login flow
		// starts.
		LoginManager.setIcallback(icallback);
		LoginManager.goLoading(context);
	}

}
