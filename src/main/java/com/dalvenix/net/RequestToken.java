/*
 * A Token subtype built from a request-token response string, which Token itself parses.
 */
package com.dalvenix.net;

/**
 * 获取request token的token对象
 * 
 *
 */
public class RequestToken extends Token{

	
	public RequestToken(String authResult) {
		super(authResult);
	}
	
}
