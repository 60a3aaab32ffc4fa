/*
 * Background service that sends the activation report once. onStartCommand checks the flag, the
 * region, the sent marker and the network on the main thread, then does the work on its own
 * thread. That thread saves the cell location, builds the form, posts it, and on HTTP 200 writes
 * the sent marker. It always stops the service at the end, so a failed attempt leaves no marker
 * and the next start tries again.
 */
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

import java.io.File;
import java.io.IOException;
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

	/**
	 * Set while a worker thread runs, so repeated start commands do not start a second report.
	 */
	private boolean mSending = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mSending) {
			// START_NOT_STICKY everywhere: a service killed by the system is not recreated, and
			// only a new start command tries again.
			return START_NOT_STICKY;
		}
		if (!isWatchdogOpened(this) || new ConnectivityIntentReceiver().isWatchdogSent(this)
				|| !NetWorkUtil.checkNetworkConnection(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mSending = true;
		// The network post runs off the main thread; mSending and stopSelf are reset in finally
		// whatever the outcome.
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
		// Both must hold: the bool resource on and a region value below 2. A missing region
		// resource reads as 0 and passes, but a missing bool reads as false and keeps the service
		// off.
		return region < 2 && enabled;
	}

	// Keeps the serving cell for the report's cellid/lac
	private void saveCellLocation() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = tm.getCellLocation();
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) location;
				// Only a GSM location with both ids non-negative is stored; otherwise the values
				// saved earlier stay in place.
				if (gsm.getCid() >= 0 && gsm.getLac() >= 0) {
					SharedPreferenceUtil.saveString(this, "keycellid", String.valueOf(gsm.getCid()));
					SharedPreferenceUtil.saveString(this, "keylac", String.valueOf(gsm.getLac()));
				}
			}
		} catch (Exception e) {
			// Failures here are logged and skipped, so a report can still go out without cell
			// data.
			Log.w(TAG, "no cell location", e);
		}
	}

	private boolean post(List<NameValuePair> params) throws IOException {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		HttpPost request = new HttpPost(ACTIVATION_URL);
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = new DefaultHttpClient(httpParams).execute(request);
		// Only status 200 counts as delivered; other codes return false, and I/O errors reach
		// run's catch.
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}

	// Where ConnectivityIntentReceiver.isWatchdogSent looks
	private void setWatchdogSent() throws IOException {
		File defaultdir = new File("/mobile_info/");
		if (!defaultdir.exists()) {
			// Without that directory the sent state goes to the preference key instead of a file.
			SharedPreferenceUtil.saveBoolean(this, "keyuploadimei", true);
			return;
		}
		File dir = new File("/mobile_info/phone/");
		dir.mkdirs();
		// createNewFile leaves an existing marker untouched, so writing it again is harmless.
		new File(dir, "watchdog.dat").createNewFile();
	}
}
