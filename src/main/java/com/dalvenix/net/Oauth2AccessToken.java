package com.dalvenix.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oauth2 token 接口（password 授权）返回的 JSON：access_token、expires_in
 */
public class Oauth2AccessToken extends Token {

	public Oauth2AccessToken(String response) {
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				setToken(json.optString(Dalvenix.TOKEN));
				setExpiresIn(json.optString(Dalvenix.EXPIRES));
			} catch (JSONException e) {
				// 不是 JSON：token 为空，session 无效
			}
		}
	}
}
