package com.dalvenix.net;

/**
 * 授权页面加载出错（WebView 的 onReceivedError）时交给监听器的错误
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	private int mErrorCode;
	private String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	@Override
	public String toString() {
		return getMessage() + " (" + mErrorCode + ") " + mFailingUrl;
	}
}
