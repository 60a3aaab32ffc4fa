/*
 * Decides on start whether the user goes to registration, is logged in silently with a stored
 * cookie, or sees the login screen. onCreate reads the saved user name and cookie and checks the
 * cookie on a worker thread through HttpUtils.cookieLogin. The worker posts one of three codes to
 * a main-thread Handler, which reports to LoginManager.loginCallBack or opens LoginActivity. The
 * handler then finishes this activity in every case.
 */
package com.ralsadex.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obdarel.usercard.R;
import com.ralsadex.login.manager.ConfigDataProvider;
import com.ralsadex.login.manager.LoginManager;
import com.ralsadex.login.util.Constant;
import com.ralsadex.login.util.HttpUtils;
import com.ralsadex.login.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 登录入口。CMD 为 1 时打开注册页面（传入 PHONE）；否则检查保存的 cookie：仍有效时直接回调登录成功，
 * 无效或没有 cookie 时打开登录页面，网络错误时回调 Constant.CODE_IOException。
 */
public class LoadingActivity extends Activity {

	private static final int REGISTER = 1;

	/**
	 * Codes sent to handler; COOKIE_INVALID is also sent straight from onCreate when no cookie is
	 * stored.
	 */
	private static final byte COOKIE_VALID = 1;
	private static final byte COOKIE_INVALID = 2;
	private static final byte NET_ERROR = 3;

	private String userName;
	private String cookie;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COOKIE_VALID:
				callBack("200");
				break;
			case COOKIE_INVALID:
				startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
				break;
			case NET_ERROR:
				callBack(Constant.CODE_IOException);
				break;
			}
			// Runs after every message, so this screen closes after one outcome; an unknown what
			// also closes it without any callback.
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		ImageView image = (ImageView) findViewById(R.id.auto_loading);
		image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.auto_loading));

		Intent intent = getIntent();
		if (intent.getIntExtra("CMD", 0) == REGISTER) {
			Intent regist = new Intent(this, RegistActivity.class);
			regist.putExtra("PHONE", intent.getStringExtra("PHONE"));
			startActivity(regist);
			finish();
			return;
		}

		ConfigDataProvider configDataProvider = new ConfigDataProvider(this);
		userName = configDataProvider.getUserName();
		cookie = configDataProvider.getCookie();
		// The stored text "null" counts as no cookie, so no network call is made and the login
		// screen opens.
		if (StringUtils.isEmpty(cookie) || "null".equals(cookie)) {
			handler.sendEmptyMessage(COOKIE_INVALID);
			return;
		}
		// The HTTP check blocks, so it runs off the main thread and only the handler touches the
		// UI.
		new Thread() {
			public void run() {
				try {
					String result = HttpUtils.cookieLogin(cookie);
					// A reply that is not JSON with flag "true" counts as an invalid cookie; only
					// an IOException gives NET_ERROR.
					handler.sendEmptyMessage(HttpUtils.isResponseResult(result) ? COOKIE_VALID
							: COOKIE_INVALID);
				} catch (IOException e) {
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}.start();
	}

	private void callBack(String code) {
		// userName and cookie are the values read in onCreate, so the callback carries the very
		// cookie that was checked.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		map.put("username", userName);
		map.put("cookie", cookie);
		LoginManager.loginCallBack(map);
	}
}
