package com.dalvenix.net;

import android.app.AlertDialog;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.HttpClient;

/**
 * 网络请求工具：请求头、Authorization 头的生成者、GET/POST 请求
 */
public class Utility {

	/** 登录成功后带有会话 cookie 的 HttpClient */
	public static HttpClient savedClient;

	private static Map<String, String> mRequestHeader = new LinkedHashMap<String, String>();
	private static HttpHeaderFactory mAuth;
	private static Token mToken = null;

	private static final int TIMEOUT = 20 * 1000;

	public static void setRequestHeader(String key, String value) {
		mRequestHeader.put(key, value);
	}

	public static void setTokenObject(Token token) {
		mToken = token;
	}

	public static void setAuthorization(HttpHeaderFactory auth) {
		mAuth = auth;
	}

	/**
	 * @return k1=v1&k2=v2 （URL 编码，值为 null 的参数略去）
	 */
	public static String encodeUrl(Parameters parameters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; parameters != null && i < parameters.size(); i++) {
			if (parameters.getValue(i) == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(parameters.getKey(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(parameters.getValue(i), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	/** oauth 签名用的百分号编码（RFC 3986），null 视为空串 */
	static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 以 GET（参数放在查询串）或 POST（表单）请求 url，带上 setRequestHeader 的头和当前
	 * HttpHeaderFactory 生成的 Authorization 头
	 * 
	 * @return 响应内容
	 * @throws DalvenixException 网络错误或响应码不是 200
	 */
	public static String openUrl(Context context, String url, String method,
			Parameters params, Token token) throws DalvenixException {
		if (token == null) {
			token = mToken;
		}
		boolean post = "POST".equalsIgnoreCase(method);
		String query = encodeUrl(params);
		String target = url;
		if (!post && query.length() > 0) {
			target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			for (Map.Entry<String, String> header : mRequestHeader.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (mAuth != null) {
				String auth = mAuth.getWeiboAuthHeader(post ? "POST" : "GET", url, params,
						Dalvenix.getAppKey(), Dalvenix.getAppSecret(), token);
				if (auth != null) {
					conn.setRequestProperty("Authorization", auth);
				}
			}
			if (post) {
				byte[] body = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String response = "";
			if (in != null) {
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				response = bytes.toString("UTF-8");
			}
			conn.disconnect();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new DalvenixException(status + " " + response);
			}
			return response;
		} catch (IOException e) {
			throw new DalvenixException(String.valueOf(e));
		}
	}

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.create().show();
	}
}
