/*
 * Null-safe string checks used for input validation: emptiness and the password format.
 */
package com.ralsadex.login.util;

import java.util.regex.Pattern;

public class StringUtils {

	/** 密码：6 到 16 位字母或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isPassword(String str) {
		// Example: "abc123" passes, "abc12" is too short, "abc 123" fails on the space, and null
		// gives false.
		return str != null && PASSWORD.matcher(str).matches();
	}
}
