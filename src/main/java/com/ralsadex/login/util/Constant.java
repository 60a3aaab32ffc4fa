/*
 * Shared string constants for the login module. They cover the service intent action,
 * security-question keys, request parameter names, endpoint URLs for cookie login, login,
 * registration and password recovery, and client-side error codes.
 */
package com.ralsadex.login.util;

public class Constant {

	public static final String SERVICE_INTENT = "com.ralsadex.sdk.CheckLoginService";

	/**
	 * Five security-question identifiers in a fixed order; the array is public, so its elements
	 * can be changed by any code.
	 */
	public static final String[] questionSp = new String[] { "QUESTION_STAR","QUESTION_PET",
			"QUESTION_FOOD", "QUESTION_SCHOOL", "QUESTION_FIRST_WORK" };
	// 对应用户需要输入的各项参数
	public static interface Parameter {

		/**
		 * Parameter names for the values a user enters.
		 */
		public final static String USER_NAME = "username";
		public final static String COOKIE = "cookie";
		public final static String PASSWORD = "password";
		// 对应接口返回的值
		public final static String QUESTION = "question";
		/**
		 * QUESTION and ANSWER name the fields returned by the interface.
		 */
		public final static String ANSWER = "answer";
	}

	public static final String COOKIELOGINURL = "https://open.service.example/service-open/index.jsp";
	public static final String LOGINURL = "https://open.service.example/service-open/login.do";

	public static final String REGISTSMS = "https://open.service.example/service-open/user/registerSms";
	public static final String REGISTURL = "https://open.service.example/service-open/user/register";
	public static final String NEWPASSWORDURL = "https://open.service.example/service-open/user/newPassword";
	public static final String FORGETURL = "https://open.service.example/service-open/user/forgetPassword";

	// 客户端错误
	public final static String CODE_IOException = "4001";
	/**
	 * Codes for client-side failures, distinguished by exception type: 4001 for IOException and
	 * 4002 for ClientProtocolException.
	 */
	public final static String CODE_ClientProtocolException = "4002";
}
