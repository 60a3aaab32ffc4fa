/*
 * Collects the login module's HTTP helpers: an Apache HttpClient for the password login, a one-off
 * client for the cookie check, and a form POST through HttpURLConnection. It also checks replies,
 * mobile numbers and connectivity. login and cookieLogin return the raw reply text, which callers
 * pass to isResponseResult to decide success. post answers "" for any status other than 200
 * instead of throwing.
 */
package com.ralsadex.login.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Twenty seconds, used as both connect timeout and read timeout for every request here.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/** 手机号：1 开头的 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 新的 HttpClient，登录后会话 cookie 保存在它的 CookieStore 中 */
	public static HttpClient getNewHttpClient(Context context) {
		// The context argument is never read, which is why cookieLogin can pass null.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * 用户名和密码登录，服务器返回的会话 cookie 留在 httpClient 中
	 * 
	 * @return 服务器的返回内容，由 isResponseResult 判断是否成功
	 */
	public static String login(String userName, String password,
			HttpClient httpClient) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(Constant.Parameter.USER_NAME, userName));
		pairs.add(new BasicNameValuePair(Constant.Parameter.PASSWORD, password));
		HttpPost post = new HttpPost(Constant.LOGINURL);
		post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		HttpResponse response = httpClient.execute(post);
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

	/**
	 * 用保存的 cookie 访问 COOKIELOGINURL，检查会话是否仍然有效
	 * 
	 * @return 服务器的返回内容，由 isResponseResult 判断是否有效
	 */
	public static String cookieLogin(String cookie) throws IOException {
		// A fresh client per check holds no earlier cookies, so the session comes only from the
		// header set below.
		HttpClient httpClient = getNewHttpClient(null);
		try {
			HttpGet get = new HttpGet(Constant.COOKIELOGINURL);
			// The stored cookie text is sent as the header value unchanged; it is not split or
			// encoded here.
			get.setHeader("Cookie", cookie);
			HttpResponse response = httpClient.execute(get);
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			// Shutting down the connection manager releases the connection after the body is read,
			// also when execute or reading throws.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/** 返回内容为 JSON 且 flag 为 "true" 时成功 */
	public static boolean isResponseResult(String result) {
		if (StringUtils.isEmpty(result)) {
			return false;
		}
		try {
			// optString yields "" for a missing flag, and a boolean true reads as "true" too;
			// malformed JSON throws and gives false.
			return "true".equals(new JSONObject(result).optString("flag"));
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isMobile(String mobile) {
		// Example: "13812345678" matches, "12812345678" fails on its second digit, and a 12-digit
		// number fails on length.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both read as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * UTF-8 表单 POST（HTTP 或 HTTPS）
	 * 
	 * @return 响应码 200 时的返回内容，否则为空串
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Example: entries a=1 and b="x y" give a=1&b=x+y, in the map's iteration order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), HTTP.UTF_8)).append('=');
			// A null value sends the key with nothing after it, as in b=.
			if (entry.getValue() != null) {
				form.append(URLEncoder.encode(entry.getValue(), HTTP.UTF_8));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written and closed before getResponseCode, which then waits for the
			// reply.
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(HTTP.UTF_8));
			out.close();
			// Any status other than 200, including other 2xx codes, gives "" without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read gives -1 at the end of the stream, which ends the loop; with a non-empty buffer
			// it does not return 0.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString(HTTP.UTF_8);
		} finally {
			// disconnect runs on every path, including the early "" return and exceptions.
			conn.disconnect();
		}
	}
}
