/*
 * Supplies Utility with an "OAuth2 " plus token authorization value and does no signing. With no
 * token the header is null; extra parameters are left unchanged, the signature list is null and
 * the signature is empty.
 */
package com.dalvenix.net;

/**
 * 获取Oauth2 Access Token header信息工厂
 * 
 */
public class Oauth2AccessTokenHeader extends HttpHeaderFactory {
	@Override
	public String getWeiboAuthHeader(String method, String url,
			Parameters params, String app_key, String app_secret,
			Token token) throws DalvenixException {

		if (token == null) {
			return null;
		}
		return "OAuth2 " + token.getToken();
	}

	@Override
	public void addAdditionalParams(Parameters des, Parameters src) {

	}

	@Override
	public Parameters generateSignatureList(Parameters params) {
		return null;
	}

	@Override
	public String generateSignature(String data,Token token) throws DalvenixException {
		return "";
	}
}
