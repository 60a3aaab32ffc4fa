/*
 * Modal progress dialog that gives up after one minute. showDialog arms a daemon Timer whose task
 * cancels the dialog and shows a network-instability toast through a Handler on the creating
 * thread. Callers stop it with timerCancel followed by cancel.
 */
package com.ralsadex.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obdarel.usercard.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Loading extends Dialog {
	private static final int TIMEOUT_MSG = 1;
	/**
	 * 60 * 1000 ms, that is 60 seconds after showDialog.
	 */
	private static final int TIME_OUT = 60 * 1000;
	private Timer timer;
	private Context mContext;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TIMEOUT_MSG) {
				cancel();
				Toast.makeText(mContext, R.string.net_instability,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	public Loading(Context context) {
		super(context, R.style.bklistDialog);
		mContext = context;
		// The context is cast to Activity, so only an Activity may be passed.
		setOwnerActivity((Activity) context);
		setContentView(R.layout.dialog);
	}

	public void showDialog() {
		startTimer();
		show();
	}
	
    public void timerCancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

	private void startTimer() {
		timer = new Timer(true);
		Calendar calendar = Calendar.getInstance();
		// The Calendar only turns now plus TIME_OUT into the Date at which the timer fires.
		calendar.setTimeInMillis(System.currentTimeMillis() + TIME_OUT);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerCancel();
				handler.sendEmptyMessage(TIMEOUT_MSG);
			}

		}, calendar.getTime());
	}

}
