/*
 * Static relay between whatever starts a login and the loading screen. setIcallback stores a
 * single listener, goLoading opens LoadingActivity, and loginCallBack forwards results to that
 * listener.
 */
package com.ralsadex.login.manager;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.login.activity.LoadingActivity;

import java.util.Map;

public final class LoginManager {
	public static Icallback mIcallback;
	public static void setIcallback(Icallback icallback){
		mIcallback = icallback;	
	}
	/**
	 * Does nothing until a callback is set, so setIcallback must come first;
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service, start the activity.
	 */
	public static void goLoading(Context context){
		if(context==null||mIcallback==null){
			return;
		}
		Intent intent = new Intent(context,LoadingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void loginCallBack(Map map){
		if(mIcallback!=null){
			mIcallback.callback(map);
		}
	}
}
