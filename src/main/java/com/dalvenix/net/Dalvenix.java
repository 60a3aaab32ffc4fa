/*
 * Holds the process-wide authentication state and exposes the calls that obtain tokens and send
 * authorized requests. That state is the app key and secret, the request and access tokens, the
 * redirect URL, the authorization code and a cookie. Each token method sets a header factory on
 * Utility, posts to a token endpoint, parses the reply into a Token subclass and stores it as the
 * current access token, which request then sends. The browser flow runs authorize, then dialog,
 * which builds the authorize URL and shows a DalvenixDialog. Its listener either stores a returned
 * token and checks it, or saves a returned code in CODE.
 */
package com.dalvenix.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.ralsadex.login.util.LogUtil;

/**
 * 本类中的三个获取token API的方法顺序是：<br>
 * <br>
 * 
 * <pre>
 * <li> getOauth2AccessToken()
 * </pre>
 * 
 * 将会得到oauth2.0认证信息 <br>
 * <br>
 * 
 * 之后以后调用微薄API方法都只需要以上三个方法中得到的Token，无需获得以下Token <br>
 * <br>
 * 
 * 此类是Facade类，隔离下层实现类，本层可以依赖于下层，同层的类相互不关联
 */
public class Dalvenix {
	/**
	 * Keys read from the result Bundle in startDialogAuth; SCOPE is also the query parameter that
	 * carries the requested permissions.
	 */
	public static final String EXPIRES = "expires_in";
	public static final String TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String SCOPE = "scope";
	public static final String TOKEN_TYPE = "token_type";
	
	public static final String DEFAULT_REDIRECT_URI = "wbconnect://success";
	public static final	String DEFAULT_CANCEL_URI = "wbconnect://cancel";
	
	/**
	 * Used by the public authorize overload; being non-negative, it makes authorize try single
	 * sign-on first, which startSingleSignOn always declines.
	 */
	private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32973;
	
	/**
	 * The endpoint fields are public, static and mutable, so any code can change them before a
	 * request is made, and the change is seen by every caller.
	 */
	public static String SERVER = "";
	public static String URL_OAUTH_TOKEN = "";
	public static String URL_AUTHORIZE = "";
	public static String URL_ACCESS_TOKEN = "h";
	public static String URL_AUTHENTICATION = "";
	public static String URL_OAUTH2_ACCESS_TOKEN =  "https://open.service.example/service-open/oauth/token";
	public static String URL_OAUTH2_ACCESS_AUTHORIZE =  "https://open.service.example/service-open/oauth/authorize";
	/**
	 * Static and reached only through setCookie and getCookie; no method in this class reads it
	 * otherwise.
	 */
	private static String Cookie ="";
	// Global Dalvenix object
	// ============================================================
	private Token mAccessToken = null;
	/**
	 * Set by getRequestToken or setRequestToken; addOauthverifier dereferences it, so one of those
	 * must run first.
	 */
	private RequestToken mRequestToken = null;
	private static String APP_KEY = "";
	private static String APP_SECRET = "";

	/* package */DalvenixDialogListener mAuthDialogListener;

	private String mRedirectUrl;

	/**
	 * Holds the authorization code from the most recent browser flow that returned a code instead
	 * of a token; each such completion overwrites it.
	 */
	public static String CODE="";
	
	/**
	 * Records the last authorize URL built by dialog.
	 */
	public static String oauth_url = "";
	Context mycontext;
	
	private static Dalvenix dalvenixInstance = null;
	/**
	 * Private, so instances come only from getInstance; registers a gzip Accept-Encoding header
	 * with Utility and defaults the redirect URL.
	 */
	private Dalvenix() {
		Utility.setRequestHeader("Accept-Encoding", "gzip");
		Utility.setTokenObject(mRequestToken);		
		mRedirectUrl = Dalvenix.DEFAULT_REDIRECT_URI;
		
	}

	/**
	 * Synchronized lazy creation makes concurrent first calls receive the same instance.
	 */
	public static synchronized Dalvenix getInstance(){
		if (dalvenixInstance == null) {
				dalvenixInstance = new Dalvenix();
		}
		return dalvenixInstance;
	}
	/**
	 * Kept by reference only for getContext; no other method here reads it.
	 */
	public void setContext(Context context){
	     mycontext = context;
    }
	public Context getContext(){
		return mycontext;
	}
	
	/**
	 * The stored token is what request sends and what isSessionValid checks.
	 */
	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	public Token getAccessToken() {
		return mAccessToken;
	}
	
	/**
	 * Stored statically, so the key and secret apply to every caller; dialog, authorize and
	 * generateAccessToken read APP_KEY.
	 */
	public void setupConsumerConfig(String consumer_key,
			String consumer_secret) {
		APP_KEY = consumer_key;
		APP_SECRET = consumer_secret;
	}

	public static String getAppKey(){
		return APP_KEY;
	}

	public static String getAppSecret(){
		return APP_SECRET;
	}
	
	public void setRequestToken(RequestToken token) {
		mRequestToken = token;
	}
	
	public static String getSERVER() {
		return SERVER;
	}

	public static void setSERVER(String server) {
		SERVER = server;
	}

	/**
	 * Throws NullPointerException unless a request token was stored first.
	 */
	public void addOauthverifier(String verifier) {
		mRequestToken.setVerifier(verifier);

	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.mRedirectUrl = redirectUrl;
	}

	/**
	 * 除了 getRequestToken getOauth2AccessToken这两个API之外的其他API，都必须在获取Token之后才能调用<br>
	 * 
	 * 注意：Token过期时间
	 * 
	 * @param url
	 * @param params
	 * @param httpMethod
	 * @return
	 * @throws DalvenixException
	 */
	public String request(Context context,String url, Parameters params, String httpMethod,
			Token token) throws DalvenixException {
		// Sends the stored mAccessToken through Utility.openUrl, together with the given method
		// and parameters.
		return Utility.openUrl(context,url, httpMethod, params, mAccessToken);
	}

	/**
	 * 获取Oauth2 request token 返回值中仅包含属性 oauth_token 和 oauth_token_secret， 其他属性将被忽略
	 * 
	 * @param context
	 *            应用上下文
	 * @param key
	 *            应用的key
	 * @param secret
	 *            应用的secret
	 * @param callback_url
	 *            用于用户授权后回调的url地址
	 * @return {@link RequestToken}
	 * @throws DalvenixException
	 */
	public RequestToken getRequestToken(Context context, String key,
			String secret, String callback_url) throws DalvenixException {
		// Selects the header factory for this call; each token method and authorize sets its own
		// before sending.
		Utility.setAuthorization(new RequestTokenHeader());
		Parameters postParams = new Parameters();
		String rlt = "";
		postParams.add("oauth_callback", callback_url);
		// No token is sent because none exists yet. The reply is parsed by RequestToken and kept,
		// so addOauthverifier can later attach the verifier.
		rlt = Utility.openUrl(context,URL_OAUTH_TOKEN,"POST",postParams,null);
		RequestToken request = new RequestToken(rlt);
		mRequestToken = request;
		return request;
	}
	
	
	/**
	 * 获取accessToken的token对象 <br>
	 * 只有具有parent-child依赖关系的时候才能在第一个API调用完成之后立即调用下一个API <br>
	 * 
	 * <br>
	 * 
	 * 在显示地设置了accessToken参数之后才可以调用其他API<br>
	 * 
	 * <br>
	 * 
	 * 注意：Token过期时间由返回值中的属性expires_in定义
	 * 
	 * @param request
	 *            {@link RequestToken}
	 * @param context
	 *            应用上下文
	 * @return {@link AccessToken}
	 * @throws DalvenixException
	 */
	public AccessToken generateAccessToken(Context context,
    		 RequestToken requestToken)
	throws DalvenixException {
				
		Utility.setAuthorization(new AccessTokenHeader());	
		Parameters authParam = new Parameters();
		// The verifier comes from the request token, normally added through addOauthverifier; the
		// request token itself is also passed to openUrl.
		authParam.add("oauth_verifier", requestToken.getVerifier());
		authParam.add("source", APP_KEY);
		String rlt = Utility.openUrl(context, URL_ACCESS_TOKEN, "POST", authParam,
				requestToken);
		// Replaces any earlier access token, so later requests use this one.
		AccessToken accessToken = new AccessToken(rlt);
		mAccessToken = accessToken;
		return accessToken;
	}
	
	
	/**
	 * 用这个接口获取Oauth2 Token，此时之前的access_token、request_secret将失效 此时access_token为
	 * oauth2 token, refresh_token为保存的refresh_token
	 * 
	 * @param context
	 *            应用上下文
	 * @param app_key
	 *            应用的key
	 * @param app_secret
	 *            应用的secret
	 * @param usrname
	 *            用户名
	 * @param password
	 *            密码
	 * @return {@link AccessToken}
	 * @throws DalvenixException
	 */
	public Oauth2AccessToken getOauth2AccessToken(Context context,
			String app_key, String app_secret, String usrname,
			String password) throws DalvenixException {
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		Parameters postParams = new Parameters();
		String rlt = "";

		// Password grant: the user's credentials and the app's client id and secret are posted
		// with grant_type password, and no token is sent.
		postParams.add("username", usrname);
		postParams.add("password", password);
		postParams.add("client_id", app_key);
		postParams.add("client_secret", app_secret);
		postParams.add("grant_type", "password");
		rlt = Utility.openUrl(context, URL_OAUTH2_ACCESS_TOKEN, "POST",
				postParams, null);
		// Replaces the current token; while Oauth2AccessTokenHeader is the active factory,
		// requests carry "OAuth2 " followed by this token.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(rlt);

		mAccessToken = accessToken;
		return accessToken;
	}

	/**
	 * 单点登录未实现，始终返回false，认证将使用web方式进行
	 * 
	 * @param activity
	 * @param applicationId
	 * @param permissions
	 * @param activityCode
	 * @return
	 */
	private boolean startSingleSignOn(Activity activity, String applicationId,
			String[] permissions, int activityCode) {
		// Always false, so authorize always falls through to startDialogAuth.
		return false;
	}

	/**
	 * H5的认证方式<br>
	 * 如果在Oauth认证的View中调用认证success代码,认证返回的处理在onComplete() 中进行处理 <br>
	 * 如果在Oauth认证的View中调用认证cancel代码,认证返回的处理在onCancel() 中进行处理 <br>
	 * 如果在Oauth认证的View中调用认证error代码,认证返回的处理在onDalvenixException() 中进行处理
	 * 
	 * @param activity
	 * @param permissions
	 */
	private void startDialogAuth(Activity activity, String[] permissions) {
		Parameters params = new Parameters();
		// An empty array adds no scope; for example, {"a","b"} gives scope "a,b".
		if (permissions.length > 0) {
			params.add(SCOPE, TextUtils.join(",", permissions));
		}
		// Created here so that CookieSyncManager.getInstance().sync() in onComplete has an
		// instance to use.
		CookieSyncManager.createInstance(activity);
		dialog(activity, params, new DalvenixDialogListener() {

			@Override
			public void onComplete(Bundle values) {
				LogUtil.v("onComplete");
				CookieSyncManager.getInstance().sync();
				// Gives the setters below a target when no token exists yet.
				if (mAccessToken == null) {
					mAccessToken = new Token();
				}
				String code = values.getString("code");
				LogUtil.v("code received: " + (code != null));
				// A result without a code must carry the token itself, which is then validated; a
				// result with a code only stores it.
				if(code == null){
					mAccessToken.setToken(values.getString(TOKEN));
					mAccessToken.setExpiresIn(values.getString(EXPIRES));
					// A missing or empty token, or an expiry earlier than the current time, makes
					// the session invalid and reports an error instead of success.
					if (isSessionValid()) {
						
						LogUtil.v("Weibo-authorizeLogin Success! expires="
								+ mAccessToken.getExpiresIn());
						 mAuthDialogListener.onComplete(values);
						
					} else {
						LogUtil.v("ERROR:"+"Failed to receive access token");
						 mAuthDialogListener.onDalvenixException(new DalvenixException(
								"Failed to receive access token."));
						
					}
				}else{
					LogUtil.v("传code");
					// The code is saved in the static CODE and mAuthDialogListener is not notified
					// on this path.
					CODE = code;
				}
				   
			}

			@Override
			public void onError(DialogError error) {
				 // Errors, exceptions and cancellation are passed straight to the listener stored
				 // by authorize.
				 mAuthDialogListener.onError(error);
				
			}

			
			@Override
			public void onDalvenixException(DalvenixException error) {
				 mAuthDialogListener.onDalvenixException(error);
			}

			@Override
			public void onCancel() {
				 mAuthDialogListener.onCancel();
			}
			
		});
	}

	/**
	 * 默认情况下，Dalvenix 使用web的Oauth完成认证操作 <br>
	 * 如果在Oauth认证的View中调用认证success代码,认证返回的处理在onComplete() 中进行处理 <br>
	 * 如果在Oauth认证的View中调用认证cancel代码,认证返回的处理在onCancel() 中进行处理 <br>
	 * 如果在Oauth认证的View中调用认证error代码,认证返回的处理在onDalvenixException() 中进行处理
	 * 
	 * @param activity
	 *            上下文
	 * @param listener
	 *            授权事件监听器
	 */
	public void authorize(Activity activity, DalvenixDialogListener listener) {
		// Uses no permissions and the default code, so the request goes through the SSO attempt
		// and then the browser flow.
		authorize(activity, new String[] {}, DEFAULT_AUTH_ACTIVITY_CODE,
				listener);
	}

	/**
	 * 默认情况下，Dalvenix 使用web的Oauth完成认证操作 <br>
	 * 如果在Oauth认证的View中调用认证success代码,认证返回的处理在onComplete() 中进行处理 <br>
	 * 如果在Oauth认证的View中调用认证cancel代码,认证返回的处理在onCancel() 中进行处理 <br>
	 * 如果在Oauth认证的View中调用认证error代码,认证返回的处理在onDalvenixException() 中进行处理
	 * 
	 * @param activity
	 *            上下文
	 * @param permissions
	 *            需要申请的权限
	 * @param listener
	 *            授权事件监听器
	 */
	private void authorize(Activity activity, String[] permissions,
			DalvenixDialogListener listener) {
		authorize(activity, permissions, DEFAULT_AUTH_ACTIVITY_CODE, listener);
	}

	/**
	 * 设置认证信息<br>
	 * 如果activityCode大于等于0，则先尝试SSO的Oauth方式认证,activityCode代表
	 * 启动singleSignOn的activity的code<br>
	 * SSO未启动时，使用H5的Oauth方式认证<br>
	 * 
	 * @param activity
	 * @param permissions
	 * @param activityCode
	 *            如果大于等于0，先尝试SSO的Oauth方式；否则使用H5的Oauth方式
	 * @param listener
	 */
	private void authorize(Activity activity, String[] permissions,
			int activityCode, DalvenixDialogListener listener) {
		// mAuthDialogListener must be set before startDialogAuth, because every dialog callback
		// forwards to it.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		boolean singleSignOnStarted = false;
		mAuthDialogListener = listener;

		// Prefer single sign-on, where available.
		if (activityCode >= 0) {
			// Reached only for a non-negative activityCode; a negative code goes straight to the
			// browser flow.
			singleSignOnStarted = startSingleSignOn(activity,
					APP_KEY, permissions, activityCode);
		}
		// Otherwise fall back to traditional dialog.
		if (!singleSignOnStarted) {
			startDialogAuth(activity, permissions);
		}

	}
	
	/**
	 * 处理SSO 认证信息的回调信息
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void authorizeCallBack(int requestCode, 
			int resultCode,Intent data) {	
		
	}
	
	/***
	 * It used to get OAuth-based access Token
	 * @authorizeInfo the information that user enter from website : login_name && pwd
	 * @param context
	 * @param url
	 * @param params
	 */
	public void dialog(Context context, Parameters parameters,
			DalvenixDialogListener listener) {
	
		
		        // Appends client_id, redirect_uri and response_type "code" to the caller's
		        // Parameters, so the passed object is modified.
		        parameters.add("client_id", APP_KEY);
		        parameters.add("redirect_uri", mRedirectUrl);
	        	parameters.add("response_type", "code");
	        	LogUtil.v("APP_KEY="+APP_KEY+", mRedirectUrl"+mRedirectUrl);
	        // When a valid session exists, the current token is also sent as access_token.
	        if(isSessionValid())	
				parameters.add(TOKEN, mAccessToken.getToken());	
			// The URL is the authorize endpoint, then "?", then the encoded parameters; it is also
			// saved in oauth_url.
			String url = URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters);
             oauth_url = url;
			// Without the INTERNET permission only an alert is shown, and the listener is never
			// called.
			if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
				Utility.showAlert(context, "Error",
						"Application requires permission to access the Internet");
			} else {
				new DalvenixDialog(this, context, url, listener).show();
			}
		
	}

	/**
	 * 判断当前session是否有效
	 * 
	 * @return 如果 access token 不为 null，并且也许过期时间是0（长期有效）或者 大于当前时间， 那么session有效，否则无效
	 */
	public boolean isSessionValid() {
		// Valid when the token text is non-empty and expiresIn is either 0, meaning no expiry, or
		// later than System.currentTimeMillis(). For example, an expiresIn of 0 is valid, while
		// any nonzero value below the current millisecond time is invalid.
		return (mAccessToken != null
				&& !TextUtils.isEmpty(mAccessToken.getToken()) && (mAccessToken
				.getExpiresIn() == 0 || (System.currentTimeMillis() < mAccessToken
				.getExpiresIn())));
	}

	/**
	 * Static, so the cookie is shared by every caller.
	 */
	public static void setCookie(String cookie){
		Cookie = cookie;
	}
	
	public static String getCookie(){
		return Cookie;
	}
}
