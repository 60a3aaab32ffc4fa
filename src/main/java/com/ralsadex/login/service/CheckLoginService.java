/*
 * A started service that runs one login command per start intent and reports results to remote
 * clients bound through IService. Each start copies the consumer key, secret and redirect URL from
 * the intent, then dispatches on the CMD extra. Register and login open LoadingActivity, while
 * success and error broadcast either a token or "ERROR" with the key to every registered
 * ICallback. For login, the service registers itself with LoginManager; a result map with code 200
 * then launches LoadingDialog with the cookie and the consumer settings.
 */
package com.ralsadex.login.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ralsadex.aidl.ICallback;
import com.ralsadex.aidl.IService;
import com.ralsadex.login.activity.LoadingActivity;
import com.ralsadex.login.activity.LoadingDialog;
import com.ralsadex.login.manager.Icallback;
import com.ralsadex.login.manager.LoginManager;
import com.ralsadex.login.util.LogUtil;

import java.util.Map;

public class CheckLoginService extends Service implements Icallback {
	private String CONSUMER_KEY = "";
	private String CONSUMER_SECRET = "";
	private String REDIRECTURL = "";
	private static final int LOGIN = 1;
	public static final int LOGIN_SUCCESS = 2;
	private static final int LOGIN_ERROR = 3;
	private static final int REGISTER = 4;
	private Context context;
	private Icallback callback;
	/**
	 * RemoteCallbackList holds the remote callbacks and drops clients whose process has died; kill
	 * in onDestroy releases them all.
	 */
	private RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();

	private IService.Stub mBinder = new IService.Stub() {

		public void unregisterCallback(ICallback cb) throws RemoteException {
			if (cb != null) {
				mCallbacks.unregister(cb);
			}
		}

		public void registerCallback(ICallback cb) throws RemoteException {
			if (cb != null) {
				mCallbacks.register(cb);
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Android may deliver a null intent when it restarts a service; such starts are ignored.
		if (intent == null) {
			return;
		}
		init(intent);
		executeCmd(intent);
		super.onStart(intent, startId);
	}

	private void init(Intent intent) {
		// Overwritten on every start, so a later start without these extras leaves them null.
		CONSUMER_KEY = intent.getStringExtra("CONSUMER_KEY");
		CONSUMER_SECRET = intent.getStringExtra("CONSUMER_SECRET");
		REDIRECTURL = intent.getStringExtra("REDIRECTURL");
		context = getApplicationContext();
		callback = this;
	}

	private void executeCmd(Intent intent) {
		// A missing CMD defaults to LOGIN_ERROR, so a start with no command broadcasts "ERROR".
		int cmd = intent.getIntExtra("CMD", LOGIN_ERROR);
		switch (cmd) {
		case REGISTER:
			Intent registIntent = new Intent(context, LoadingActivity.class);
			// Passes CMD 1 and the PHONE extra on to LoadingActivity.
			registIntent.putExtra("CMD", 1);
			registIntent.putExtra("PHONE",
					intent.getStringExtra("PHONE"));
			registIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CheckLoginService.this.startActivity(registIntent);
			break;
		case LOGIN:
			goToLoadingActivity();
			break;
		case LOGIN_SUCCESS:
			callBack(intent.getStringExtra("TOKEN"),CONSUMER_KEY);
			break;
		case LOGIN_ERROR:
			callBack("ERROR",CONSUMER_KEY);
			break;
		}
	}

	private void goToLoadingActivity() {
		LoginManager.setIcallback(callback);
		LoginManager.goLoading(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mCallbacks.kill();
		super.onDestroy();
	}

	private void callBack(String token,String appKey) {
		// beginBroadcast must be paired with finishBroadcast. A client that throws RemoteException
		// is skipped, and the remaining clients still receive the result.
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).showResult(token,appKey);
			} catch (RemoteException e) {
				continue;
			}
		}
		mCallbacks.finishBroadcast();
	}

	// 监听登录过程的事件
	public void callback(Map map) {
		// 登录成功
		LogUtil.v("CheckLoginService-------callback code="+map.get("code"));
		// Concatenating with "" turns the value into a string, so both an Integer 200 and a String
		// "200" match; a missing code becomes "null" and is ignored.
		if ((map.get("code") + "").equals("200")) {
			loginSuccessOAuth((String) map.get("cookie"));
		}
	}

	private void loginSuccessOAuth(String cookie) {
		// LoadingDialog receives the cookie and the consumer settings stored by the most recent
		// start.
		Intent intent = new Intent(context, LoadingDialog.class);
		intent.putExtra("COOKIE", cookie);
		intent.putExtra("CONSUMER_KEY", CONSUMER_KEY);
		intent.putExtra("CONSUMER_SECRET", CONSUMER_SECRET);
		intent.putExtra("REDIRECTURL", REDIRECTURL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
