package com.dalvenix.net;

/**
 * 用 request token 和 verifier 换取 access token 时的 oauth1 (HMAC-SHA1) 头部
 */
public class AccessTokenHeader extends RequestTokenHeader {

	@Override
	public void addAdditionalParams(Parameters des, Parameters src) {
		String verifier = src.getValue("oauth_verifier");
		if (verifier != null) {
			des.add("oauth_verifier", verifier);
		}
	}
}
