package com.dalvenix.net;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 网页授权对话框：WebView 带着登录会话 cookie 打开授权地址，跳转到回调地址时把地址的参数交给监听器
 */
public class DalvenixDialog extends Dialog {

	private Dalvenix mDalvenix;
	private String mUrl;
	private DalvenixDialogListener mListener;
	private WebView mWebView;
	private boolean mHandled = false;

	public DalvenixDialog(Dalvenix dalvenix, Context context, String url,
			DalvenixDialogListener listener) {
		super(context);
		mDalvenix = dalvenix;
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookie = Dalvenix.getCookie();
		if (cookie != null) {
			for (String pair : cookie.split(";")) {
				if (pair.trim().length() > 0) {
					cookieManager.setCookie(mUrl, pair.trim());
				}
			}
		}

		mWebView = new WebView(getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.loadUrl(mUrl);
		setContentView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	private boolean isRedirect(String url) {
		String redirect = mDalvenix.getRedirectUrl();
		if (redirect == null) {
			redirect = Dalvenix.DEFAULT_REDIRECT_URI;
		}
		return url != null && url.startsWith(redirect);
	}

	/** 回调地址：error=access_denied 为取消，其他 error 为异常，否则完成 */
	private void handleRedirectUrl(String url) {
		if (mHandled) {
			return;
		}
		mHandled = true;
		Bundle values = parseUrl(url);
		String error = values.getString("error");
		String errorCode = values.getString("error_code");
		if (error == null && errorCode == null) {
			mListener.onComplete(values);
		} else if ("access_denied".equals(error)) {
			mListener.onCancel();
		} else {
			mListener.onDalvenixException(new DalvenixException(error == null ? errorCode
					: error));
		}
		dismiss();
	}

	/** 地址的查询串和 # 后的参数 */
	static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		decodeInto(uri.getEncodedQuery(), values);
		decodeInto(uri.getEncodedFragment(), values);
		return values;
	}

	private static void decodeInto(String s, Bundle values) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				values.putString(key, value);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private class DialogWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isRedirect(url)) {
				handleRedirectUrl(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (isRedirect(url)) {
				view.stopLoading();
				handleRedirectUrl(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (!mHandled) {
				mHandled = true;
				mListener.onError(new DialogError(description, errorCode, failingUrl));
				dismiss();
			}
		}
	}
}
