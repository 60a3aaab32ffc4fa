/*
 * A sample host screen for the login flow. The login button registers this activity as
 * `LoginManager`'s callback and starts the flow. Results from the callback, and the logout notice,
 * reach the text view only as `OAUTH_OK` messages through `UIHandler`. Logout clears the stored
 * cookie and nothing else.
 */
package com.ralsadex.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdarel.usercard.R;
import com.ralsadex.login.manager.ConfigDataProvider;
import com.ralsadex.login.manager.Icallback;
import com.ralsadex.login.manager.LoginManager;

import java.util.Map;

public class StartSDKActivity extends Activity implements Icallback {

	private TextView mResultView;// 显示登录结果（含cookie）
	private Button mLogin;// 登录按钮
	private Button mLogout;// 注销按钮
	
	/**
	 * Holds this activity so the listeners can register it, and so `onDestroy` can check whether
	 * it is still the registered callback.
	 */
	private Icallback callback;
	
	private final int OAUTH_OK = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mResultView = (TextView) findViewById(R.id.tvToken);
		mLogin = (Button) findViewById(R.id.btnLogin);
		mLogout = (Button) findViewById(R.id.btnLogout);
		callback = this;
		
		/*
		 * 登录按钮 注册回调并启动登录流程
		 */
		mLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback is set before the flow starts, so a result from it reaches this
				// screen.
				LoginManager.setIcallback(callback);
				LoginManager.goLoading(StartSDKActivity.this);
			}
		});

		mLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfigDataProvider configDataProvider = new ConfigDataProvider(
						StartSDKActivity.this);
				// Clears only the stored cookie. The notice uses the same message path as login
				// results.
				configDataProvider.setCookie("");
				Message message = new Message();
				message.what = OAUTH_OK;
				Bundle bundle = new Bundle();
		        bundle.putString("result", "已注销");	          
		        message.setData(bundle);
		        UIHandler.sendMessage(message);	      
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Clears the callback only if it is still this instance, leaving another screen's
		// registration untouched.
		if (LoginManager.mIcallback == callback) {
			LoginManager.setIcallback(null);
		}
		super.onDestroy();
	}

	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundleData = msg.getData();
			switch (msg.what) {
			case OAUTH_OK:
				mResultView.setText(bundleData.getString("result"));
				break;
			}
		}
	};

	@Override
	public void callback(Map map) {
		// Posts through `UIHandler`, so the text view is updated on the main thread whichever
		// thread calls this. For example, code "200", user "u1" and cookie "a=1;" show
		// "code=200username=u1  cookie=a=1;".
		Message message = new Message();
		message.what = OAUTH_OK;
		Bundle bundle = new Bundle();		
        bundle.putString("result", "code="+map.get("code")+"username="+map.get("username")+"  cookie="+map.get("cookie"));	          
        message.setData(bundle);
        UIHandler.sendMessage(message);	      
		
	}
}
