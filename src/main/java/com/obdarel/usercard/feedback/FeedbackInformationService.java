package com.obdarel.usercard.feedback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.ConnectivityIntentReceiver;
import com.obdarel.usercard.app.NetWorkUtil;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.customize.CustomizeUtils;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the one-time activation ("watchdog") report: the parameters of
 * CollectFeedbackUtils.generateHttpNamePairs() as a form POST to ACTIVATION_URL. On success it
 * records the report as sent where ConnectivityIntentReceiver.isWatchdogSent looks, then stops.
 * Already sent, watchdog off (setting off or global region) or no network: it stops without sending.
 */
public class FeedbackInformationService extends Service {

	private static final String TAG = "FeedbackInformationService";
	public static final String ACTIVATION_URL = "http://vendor-feedback.example/usercenter/activation";
	private static final int TIMEOUT = 15000;

	private boolean mSending = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mSending) {
			return START_NOT_STICKY;
		}
		if (!isWatchdogOpened(this) || new ConnectivityIntentReceiver().isWatchdogSent(this)
				|| !NetWorkUtil.checkNetworkConnection(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mSending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					saveCellLocation();
					List<NameValuePair> params = new CollectFeedbackUtils(
							FeedbackInformationService.this).generateHttpNamePairs();
					if (post(params)) {
						setWatchdogSent();
					}
				} catch (Exception e) {
					Log.e(TAG, "activation report not sent", e);
				} finally {
					mSending = false;
					stopSelf();
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private static boolean isWatchdogOpened(Context context) {
		boolean enabled = CustomizeUtils.getBoolean(context.getApplicationContext(),
				"def_usercenter_watchdog_enabled");
		int region = CustomizeUtils.getInteger(context.getApplicationContext(),
				"ro_usercenter_region");
		return region < 2 && enabled;
	}

	// Keeps the serving cell for the report's cellid/lac
	private void saveCellLocation() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = tm.getCellLocation();
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) location;
				if (gsm.getCid() >= 0 && gsm.getLac() >= 0) {
					SharedPreferenceUtil.saveString(this, "keycellid", String.valueOf(gsm.getCid()));
					SharedPreferenceUtil.saveString(this, "keylac", String.valueOf(gsm.getLac()));
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "no cell location", e);
		}
	}

	private boolean post(List<NameValuePair> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(ACTIVATION_URL).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}

	// Where ConnectivityIntentReceiver.isWatchdogSent looks
	private void setWatchdogSent() throws IOException {
		File defaultdir = new File("/mobile_info/");
		if (!defaultdir.exists()) {
			SharedPreferenceUtil.saveBoolean(this, "keyuploadimei", true);
			return;
		}
		File dir = new File("/mobile_info/phone/");
		dir.mkdirs();
		new File(dir, "watchdog.dat").createNewFile();
	}
}
