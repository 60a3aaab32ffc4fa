/*
 * A bound and started service that handles only CMD 1: it registers itself with LoginManager and
 * opens LoadingActivity. When the login result arrives, it broadcasts the user name from the
 * result map to all registered remote ICallbacks, with an empty app key. Unlike CheckLoginService,
 * it keeps no consumer settings and handles no other command.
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
import com.ralsadex.login.manager.Icallback;
import com.ralsadex.login.manager.LoginManager;

import java.util.Map;

public class TCLLoginService extends Service implements Icallback {
	private static final int LOGIN = 1;
	private Context context;
	private Icallback callback;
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
		if (intent == null) {
			return;
		}
		init(intent);
		executeCmd(intent);
		super.onStart(intent, startId);
	}

	private void init(Intent intent) {
		context = getApplicationContext();
		callback = this;
	}

	private void executeCmd(Intent intent) {
		// A missing CMD defaults to 0, which does nothing; the LOGIN case falls through into the
		// empty case 0.
		int cmd = intent.getIntExtra("CMD", 0);
		switch (cmd) {
		case LOGIN:
			goToLoadingActivity();
		case 0:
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
		// A RemoteException ends the loop, so clients after the failing one receive nothing for
		// this broadcast.
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).showResult(token,appKey);
			} catch (RemoteException e) {
				break;
			}
		}
		mCallbacks.finishBroadcast();
	}

	// 监听登录过程的事件
	public void callback(Map map) {
		// Requires a "username" entry; without one, toString throws a NullPointerException.
		callBack(map.get("username").toString(),"");
	}
}
