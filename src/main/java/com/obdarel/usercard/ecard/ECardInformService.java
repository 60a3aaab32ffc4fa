package com.obdarel.usercard.ecard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The service is used for do some observation when current sim card is available
 * and not registed. If not registed,the service will execute
 * {@link ECardInformService#inform()}
 * 
 */
public class ECardInformService extends Service {

	/**
	 * 21,600,000 ms. TEN_MINS is 600,000 ms and WAITSIMCARDDELAY is 90,000 ms.
	 */
	public static final long SIX_HOURS = 6 * 60 * 60 * 1000;
	public static final long TEN_MINS = 10 * 60 * 1000;
	public static final long WAITSIMCARDDELAY = 90 * 1000;
	/** In order to execute next delay operation performed. **/
	private static final int MSGSTARTCALCULATE = 0x1001;
	private static final String INFORMED_KEY = "informedkey";
	private int informed = 0;
	private boolean finishSelf = false; // Is show whether the service end
										// automatically or not
	/** Record the value whether registed or not **/
	private boolean mRegisted = false;
	/** Whether the periodic check in inform() may act **/
	private boolean mStarted = false;
	private static final String TAG = "ECardInformService";
	private Timer timer = new Timer();
	/**
	 * Runs 90 s after a boot start. It allows inform() to act only if a SIM is ready and the card
	 * is still unregistered.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case MSGSTARTCALCULATE:
				mHandler.removeMessages(MSGSTARTCALCULATE);
				boolean haveSIM = isSimOn();
				boolean registed = EcardUtil.isEcardRegisted(ECardInformService.this);
				if (haveSIM && !registed) {
					mStarted = true;
				} else {
					forceFinishSelf();
				}
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Inform user whether to register when the total time is up six hours
	 */
	private void inform() {
		// Timer ticks begin immediately but do nothing until mStarted is set.
		if (!mStarted) {
			return;
		}
		boolean haveSIM = isSimOn();
		boolean registed = EcardUtil.isEcardRegisted(ECardInformService.this);
		if (haveSIM && !registed) {

			/**
			 * Save the current effective time ,this flag can be used when dirty
			 * data in SharedPreferenceUtil
			 **/
			long currentTotalTime = SystemClock.elapsedRealtime();

			// elapsedRealtime restarts at each boot. The value is stored so the next boot start
			// can add it into key_last_total_time.
			SharedPreferenceUtil.saveLong(this, EcardUtil.KEYCURRENTTOTALTIME, currentTotalTime);
			long lastTotalTime = SharedPreferenceUtil.readLong(this, EcardUtil.KEYLASTTOTALTIME, 0);

			// Uptime accumulates across boots. For example, 4 h from earlier boots plus 2 h now
			// reaches 6 h and triggers the prompt.
			if (currentTotalTime + lastTotalTime >= SIX_HOURS) {
				SharedPreferenceUtil.saveLong(this, EcardUtil.KEYEFFECTTIME,
						System.currentTimeMillis());
				informDirectly();
				forceFinishSelf();
			}
		} else {
			forceFinishSelf();

		}
	}

	/**
	 * This is used to judge whether the SIM card is ready
	 */
	private boolean isSimOn() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimState() ==
				TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private CollectFeedbackUtils utils;
	/**
	 * Start BootCompletedDialogActivity in a new task
	 */
	public void informDirectly() {
        // Only center modes below 5 show the dialog. NEW_TASK is needed because a Service has no
        // task to start an activity in.
        if (utils.getCenterMode() < 5){
		Intent dintent = new Intent();
		dintent.setClass(ECardInformService.this, BootCompletedDialogActivity.class);
		dintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dintent);
        }
	}

	private void forceFinishSelf() {
		// Set before stopSelf() so that onDestroy() does not restart the service.
		finishSelf = true;
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Any destroy not requested through forceFinishSelf() starts the service again.
		if (!finishSelf) {
			Intent intent = new Intent(this, ECardInformService.class);
			startService(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		utils = new CollectFeedbackUtils(this);
        // Only center modes 1 to 4 take part. Every other mode stops the service.
        if (utils.getCenterMode() < 5 && utils.getCenterMode() != 0) {
            informed = SharedPreferenceUtil.readInt(
                    getApplicationContext(), INFORMED_KEY);
            boolean registed = EcardUtil.isEcardRegisted(ECardInformService.this);
            if (!registed && informed < 3) { // only inform 3 times if not register
                // The first time, uptime is tracked until six hours pass. After any earlier
                // prompt, the next one is shown immediately.
                if (informed == 0) {
                    boolean fromboot = false;
                    // The intent can be null when the system restarts this START_STICKY service.
                    if (intent != null) {
                        fromboot = intent.getBooleanExtra(
                                EcardUtil.KEYFROMBOOT, false);
                    }
                    if (fromboot == true) {
                        // Fold the previous boot's elapsed time into the running total
                        long lastTotalTime = SharedPreferenceUtil.readLong(this,
                                EcardUtil.KEYLASTTOTALTIME, 0);
                        long currentTotalTime = SharedPreferenceUtil.readLong(this,
                                EcardUtil.KEYCURRENTTOTALTIME, 0);
                        SharedPreferenceUtil.saveLong(this, EcardUtil.KEYLASTTOTALTIME,
                                lastTotalTime + currentTotalTime);
                        SharedPreferenceUtil.saveLong(this, EcardUtil.KEYCURRENTTOTALTIME, 0);
                    }
                    if (mHandler == null || fromboot == false) {
                        mStarted = true;
                    } else {
                        // put delay msg to handler if from boot
                        mHandler.sendEmptyMessageDelayed(MSGSTARTCALCULATE, WAITSIMCARDDELAY);
                    }

                    // The first tick runs at once, then one runs every ten minutes on the Timer
                    // thread.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            inform();

                        }
                    }, 0, TEN_MINS);
                } else { // Already informed before: prompt right away
                    informDirectly();
                    forceFinishSelf();
                }
            } else {
                forceFinishSelf();
            }
        }else {
            forceFinishSelf();
        }
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

}
