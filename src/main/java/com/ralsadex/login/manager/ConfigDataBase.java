/*
 * Stores string settings, each in its own private SharedPreferences file whose name is built from
 * the key.
 */
package com.ralsadex.login.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久保存的字符串配置。每个值保存在以其键的驼峰形式命名的 SharedPreferences 文件中
 * （"cookie" 在 "Cookie"，"user_name" 在 "UserName"），退出登录时清除这些文件。
 */
public class ConfigDataBase {

	private Context mContext;

	public ConfigDataBase(Context context) {
		mContext = context;
	}

	private SharedPreferences getPreferences(String key) {
		StringBuilder name = new StringBuilder();
		// Empty parts from leading, doubled or trailing underscores are skipped, so "_user__name"
		// also maps to UserName; a key with no underscore only gets its first letter raised.
		for (String part : key.split("_")) {
			if (part.length() > 0) {
				name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			}
		}
		return mContext.getSharedPreferences(name.toString(), Context.MODE_PRIVATE);
	}

	public String getStringData(String key) {
		return getPreferences(key).getString(key, "");
	}

	public void addStringData(String key, String value) {
		// commit writes synchronously, so a read right after sees the value; a key never written
		// reads as "".
		getPreferences(key).edit().putString(key, value).commit();
	}
}
