package com.dalvenix.net;

/**
 * 授权或接口请求失败时抛出的异常
 */
public class DalvenixException extends Exception {

	private static final long serialVersionUID = 1L;

	public DalvenixException(String message) {
		super(message);
	}
}
