package com.dalvenix.net;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 获取 request token 时的 oauth1 (HMAC-SHA1) 头部
 */
public class RequestTokenHeader extends HttpHeaderFactory {

	@Override
	public String getWeiboAuthHeader(String method, String url,
			Parameters params, String app_key, String app_secret,
			Token token) throws DalvenixException {
		Parameters oauth = new Parameters();
		oauth.add("oauth_consumer_key", app_key);
		oauth.add("oauth_nonce", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
		oauth.add("oauth_signature_method", "HMAC-SHA1");
		oauth.add("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		if (token != null && token.getToken().length() > 0) {
			oauth.add("oauth_token", token.getToken());
		}
		oauth.add("oauth_version", "1.0");
		if (params != null) {
			addAdditionalParams(oauth, params);
		}

		Parameters all = new Parameters();
		for (int i = 0; i < oauth.size(); i++) {
			all.add(oauth.getKey(i), oauth.getValue(i));
		}
		for (int i = 0; params != null && i < params.size(); i++) {
			if (oauth.getValue(params.getKey(i)) == null) {
				all.add(params.getKey(i), params.getValue(i));
			}
		}
		Parameters sorted = generateSignatureList(all);
		StringBuilder normalized = new StringBuilder();
		for (int i = 0; i < sorted.size(); i++) {
			if (i > 0) {
				normalized.append('&');
			}
			normalized.append(Utility.encode(sorted.getKey(i))).append('=')
					.append(Utility.encode(sorted.getValue(i)));
		}
		String base = method.toUpperCase() + "&" + Utility.encode(url) + "&"
				+ Utility.encode(normalized.toString());
		oauth.add("oauth_signature", generateSignature(base, token));

		StringBuilder header = new StringBuilder("OAuth ");
		for (int i = 0; i < oauth.size(); i++) {
			if (i > 0) {
				header.append(',');
			}
			header.append(Utility.encode(oauth.getKey(i))).append("=\"")
					.append(Utility.encode(oauth.getValue(i))).append('"');
		}
		return header.toString();
	}

	@Override
	public void addAdditionalParams(Parameters des, Parameters src) {
		String callback = src.getValue("oauth_callback");
		if (callback != null) {
			des.add("oauth_callback", callback);
		}
	}

	@Override
	public Parameters generateSignatureList(final Parameters params) {
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < params.size(); i++) {
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer x, Integer y) {
				int c = Utility.encode(params.getKey(x)).compareTo(Utility.encode(params.getKey(y)));
				return c != 0 ? c : Utility.encode(params.getValue(x)).compareTo(
						Utility.encode(params.getValue(y)));
			}
		});
		Parameters sorted = new Parameters();
		for (int i : order) {
			sorted.add(params.getKey(i), params.getValue(i));
		}
		return sorted;
	}

	@Override
	public String generateSignature(String data, Token token) throws DalvenixException {
		String key = Utility.encode(Dalvenix.getAppSecret()) + "&"
				+ Utility.encode(token == null ? "" : token.getSecret());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new DalvenixException(e.getMessage());
		}
	}

}
