package com.dalvenix.net;

/**
 * Access token：oauth1 的 access token 返回值，或授权页面得到的 token 和应用 secret
 */
public class AccessToken extends Token {

	public AccessToken(String response) {
		super(response);
	}

	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
