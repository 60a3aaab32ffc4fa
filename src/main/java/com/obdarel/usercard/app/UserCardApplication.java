/*
 * Sets up app-wide state at startup: a self-reference reachable from static code, a Baidu
 * BMapManager built from mStrKey, and static flags naming the screen resolution. onCreate creates
 * the map manager, and only if init succeeds sets its location notify interval; it then builds a
 * CollectFeedbackUtils and lets getPhoneType set at most one PHONE_SCREEN_HEIGHT flag. onTerminate
 * destroys the map manager and clears the flags. MyGeneralListener reaches the app through the
 * static instance field, so it depends on the constructor having run first.
 */
package com.obdarel.usercard.app;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.obdarel.usercard.R;

public class UserCardApplication extends Application {

	BMapManager mBMapMan = null;
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Starts true and is only set false by MyGeneralListener on permission error 300; nothing
	 * shown sets it back to true.
	 */
	boolean m_bKeyRight = true;
	private String currentCity;

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}

    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private static final String TAG = "UserCardApplication";

	public BMapManager getBMapManager() {
		return mBMapMan;
	}

	public void setBMapManager(BMapManager mBMapMan) {
		this.mBMapMan = mBMapMan;
	}

	public String getMapKey() {
		return mStrKey;
	}

	/**
	 * Storing this in the constructor lets getApp hand back the object the platform created rather
	 * than a new one.
	 */
	public UserCardApplication() {
		super();
		instance = this;
	}

	private static UserCardApplication instance;
	private static final Object mSyncObject = new Object();
	/**
	 * The height values are also used as widths in getPhoneType, to match the same screen in
	 * landscape.
	 */
	public static int SCREEN_WIDTH_320 = 320, SCREEN_WIDTH_480 = 480,
			SCREEN_WIDTH_540 = 540, SCREEN_WIDTH_720 = 720,
			SCREEN_WIDTH_800 = 800, SCREEN_WIDTH_736 = 736,
			SCREEN_WIDTH_1080 = 1080;
	public static int SCREEN_HEIGHT_800 = 800, SCREEN_HEIGHT_854 = 854,
			SCREEN_HEIGHT_960 = 960, SCREEN_HEIGHT_1184 = 1184,
			SCREEN_HEIGHT_1216 = 1216, SCREEN_HEIGHT_1280 = 1280,
			SCREEN_HEIGHT_1920 = 1920, SCREEN_HEIGHT_1196=1196, SCREEN_HEIGHT_1776=1776;
	/**
	 * All start false, and onCreate sets at most one of them; PHONE_SCREEN_HEIGHT_480 stands for a
	 * 320x480 screen.
	 */
	public static boolean PHONE_SCREEN_HEIGHT_960 = false,
			PHONE_SCREEN_HEIGHT_1920 = false, PHONE_SCREEN_HEIGHT_854 = false,
			PHONE_SCREEN_HEIGHT_800 = false, PHONE_SCREEN_HEIGHT_1184 = false,
			PHONE_SCREEN_HEIGHT_1280 = false, PHONE_SCREEN_HEIGHT_480 = false,
			PHONE_SCREEN_HEIGHT_1216 = false, PHONE_SCREEN_HEIGHT_1776 = false;

	/**
	 * If no instance exists yet, it builds one here, but that object never goes through onCreate,
	 * so its mBMapMan stays null.
	 */
	public static UserCardApplication getApp() {
		synchronized (mSyncObject) {
			if (instance == null) {
				instance = new UserCardApplication();
			}
		}
		return instance;
	}
	
	private CollectFeedbackUtils collect;

	
	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
		// init returns whether the key was accepted; the notify interval of (10, 5) is only set
		// when it succeeded.
		boolean isSuccess = mBMapMan.init(mStrKey, new MyGeneralListener());
		if (isSuccess) {
			mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		}
		
		// collect must be built before getPhoneType, which calls it on every comparison.
		collect = new CollectFeedbackUtils(UserCardApplication.this);
		getPhoneType(this);
	}
	
	// 根据屏幕分辨率（横竖屏均可）设置对应的机型标志
	private void getPhoneType(Context ctx){
		// Each branch accepts both orientations: a 960x540 screen fails the first pair but matches
		// the swapped pair, so it still sets PHONE_SCREEN_HEIGHT_960.
		if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_540 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_960)
				|| (collect.getScreenWidth(ctx) == SCREEN_HEIGHT_960 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_540)) {
			PHONE_SCREEN_HEIGHT_960 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_480 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_854)
				|| (collect.getScreenWidth(ctx) == SCREEN_HEIGHT_854 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_480)) {
			PHONE_SCREEN_HEIGHT_854 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_1080 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_1920)
				|| (collect.getScreenWidth(ctx) == SCREEN_HEIGHT_1920 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_1080)) {
			PHONE_SCREEN_HEIGHT_1920 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_480 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_800)
				|| (collect.getScreenWidth(ctx) == SCREEN_HEIGHT_800 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_480)) {
			PHONE_SCREEN_HEIGHT_800 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_720 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_1184)
				|| (collect.getScreenWidth(ctx) == SCREEN_HEIGHT_1184 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_720)) {
			PHONE_SCREEN_HEIGHT_1184 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_720 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_1280)
				|| (collect.getScreenWidth(ctx) == SCREEN_HEIGHT_1280 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_720)) {
			PHONE_SCREEN_HEIGHT_1280 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_320 && collect
				.getScreenHeight(ctx) == SCREEN_WIDTH_480)
				|| (collect.getScreenWidth(ctx) == SCREEN_WIDTH_480 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_320)) {
			PHONE_SCREEN_HEIGHT_480 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_800 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_1216)
				|| (collect.getScreenWidth(ctx) == SCREEN_WIDTH_736 && collect
						.getScreenHeight(ctx) == SCREEN_HEIGHT_1280)) {
			PHONE_SCREEN_HEIGHT_1216 = true;
		} else if ((collect.getScreenWidth(ctx) == SCREEN_WIDTH_1080 && collect
				.getScreenHeight(ctx) == SCREEN_HEIGHT_1776)
				|| (collect.getScreenWidth(ctx) == SCREEN_HEIGHT_1776 && collect
						.getScreenHeight(ctx) == SCREEN_WIDTH_1080)) {
			PHONE_SCREEN_HEIGHT_1776 = true;
		}
	}

	@Override
	public void onTerminate() {
		// Setting the field to null after destroy makes a second call to onTerminate skip the
		// destroy.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
        // The flags are only cleared if collect is still set, that is, if onCreate got as far as
        // creating it.
        if (collect != null) {
            collect = null;
            PHONE_SCREEN_HEIGHT_854 = false;
            PHONE_SCREEN_HEIGHT_1920 = false;
            PHONE_SCREEN_HEIGHT_960 = false;
            PHONE_SCREEN_HEIGHT_800 = false;
            PHONE_SCREEN_HEIGHT_1184 = false;
            PHONE_SCREEN_HEIGHT_1280 = false;
            PHONE_SCREEN_HEIGHT_480 = false;
            PHONE_SCREEN_HEIGHT_1216 = false;
            PHONE_SCREEN_HEIGHT_1776 = false;
        }
		super.onTerminate();
	}

	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// The toast is shown for any iError value; the code is not checked.
			Toast.makeText(
					UserCardApplication.instance.getApplicationContext(),
					R.string.sns_common_network_ko, Toast.LENGTH_LONG).show();

		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {// 授权Key不正确
				UserCardApplication.instance.m_bKeyRight = false;
			}
		}
	}

	/**
	 * Every caller gets the same LayoutParams object, so a change made by one caller is seen by
	 * all the others.
	 */
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
