package com.dalvenix.net;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 令牌：token 字符串、secret、过期时间（毫秒的绝对时间，0 表示长期有效）和 verifier
 */
public class Token {

	private String mToken = "";
	private String mSecret = "";
	private long mExpiresTime = 0;
	private String mVerifier = "";

	public Token() {
	}

	/**
	 * @param authResult 表单格式的返回值：oauth_token=...&oauth_token_secret=...
	 */
	public Token(String authResult) {
		if (authResult != null) {
			Uri uri = Uri.parse("?" + authResult);
			setToken(uri.getQueryParameter("oauth_token"));
			setSecret(uri.getQueryParameter("oauth_token_secret"));
		}
	}

	public Token(String token, String secret) {
		setToken(token);
		setSecret(secret);
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token == null ? "" : token;
	}

	public String getSecret() {
		return mSecret;
	}

	public void setSecret(String secret) {
		mSecret = secret == null ? "" : secret;
	}

	public long getExpiresIn() {
		return mExpiresTime;
	}

	/**
	 * @param expiresIn 有效秒数；为空或 0 时长期有效
	 */
	public void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && !expiresIn.equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} else {
			mExpiresTime = 0;
		}
	}

	public String getVerifier() {
		return mVerifier;
	}

	public void setVerifier(String verifier) {
		mVerifier = verifier;
	}
}
