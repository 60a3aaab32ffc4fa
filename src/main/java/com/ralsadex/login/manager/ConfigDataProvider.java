/*
 * Typed getters and setters for the stored user name and cookie, under the keys "user_name" and
 * "cookie". Storage is handled by ConfigDataBase's string methods with the given Context.
 */
package com.ralsadex.login.manager;

import android.content.Context;

public class ConfigDataProvider extends ConfigDataBase {

	public static final String USER_NAME = "user_name";
	public static final String COOKIE = "cookie";

	public ConfigDataProvider(Context context) {
		super(context);
	}

	public String getUserName() {
		return getStringData(USER_NAME);
	}
	public void setUserName(String username) {
		addStringData(USER_NAME,username);
	}
	public String getCookie() {
		return getStringData(COOKIE);
	}
	public void setCookie(String cookie) {
		addStringData(COOKIE,cookie);
	}

}
