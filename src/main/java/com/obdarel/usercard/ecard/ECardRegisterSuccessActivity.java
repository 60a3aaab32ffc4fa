/*
 * Shows this device's e-card registration (IMEI, model and effective date) and, on first use,
 * records it locally and uploads it. onCreate starts a worker thread that picks the storage path
 * and either writes a new record and posts UPLOADECARD, or reads the saved record and posts
 * SHOWECARD. UPLOADECARD starts a second worker that calls the SOAP upload and posts
 * SAVEECARDSUCCESS or SAVEECARDERROR back. The handler runs on the main thread and owns all view
 * updates, the loading dialog and the final registered flag. The imei, serial and date fields are
 * shared across these threads and are always set before the message that reads them is posted.
 */
package com.obdarel.usercard.ecard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.accountmanagement.ProgressLoading;
import com.obdarel.usercard.app.DeviceInfoXml;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.feedback.FeedbackInformationService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ECardRegisterSuccessActivity extends Activity {
	protected static final String TAG = "ECardRegisterSuccessActivity";
	/**
	 * Message codes for the handler below; each is compared only against msg.what.
	 */
	private static final int UPLOADECARD = 0x1001;
	private static final int SHOWECARD   = 0x1002;
	private static final int SAVEECARDERROR  = 0x1004;
	private static final int SAVEECARDSUCCESS= 0x1003;

	TextView imeiView;
	TextView serialView;
	TextView dateView;
	TextView titleView;
	String imei     = "";
	String serial = "";
	String date = "";

	boolean isECardRegistered = false;

	private DeviceInfoXml deviceInfo;
	private LinearLayout singleSIMLayout;
	private TextView imei1View;
	private ProgressLoading mLoading;
	/**
	 * Set by onPause and cleared by onResume; while it is true, the handler does not show or
	 * dismiss the loading dialog.
	 */
	private boolean mPausing = false;

	/**
	 * Created while the activity is constructed on the main thread, so every message is handled
	 * there and may touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// For the empty messages obj is null, so only SHOWECARD reads registerInfo, and its
			// sender always sets obj to the parsed array.
			String[] registerInfo= (String[])msg.obj;

			switch(msg.what){
			case UPLOADECARD:{
				if(mLoading != null && !mPausing){
					mLoading.show();
				}

				// The username is read on the main thread and captured as final before the upload
				// thread starts.
				final String username = SharedPreferenceUtil.readString(ECardRegisterSuccessActivity.this, "username");
				new Thread(new Runnable(){

					@Override
					public void run() {
						SharedPreferences preferences = getSharedPreferences("Cookie",Activity.MODE_PRIVATE);
						String cookie = preferences.getString("cookie", "");
						// The upload is a blocking network call, so it runs on this thread; imei,
						// date and serial were filled by onCreate's worker before UPLOADECARD was
						// posted.
						int ret = EcardUtil.uploadEcardSoap(ECardRegisterSuccessActivity.this, username, imei, date, serial);
						switch(ret){
						case EcardUtil.UPLOADERROR:
							handler.sendEmptyMessage(SAVEECARDERROR);
							break;
						case EcardUtil.UPLOADSUCCESS:
							handler.sendEmptyMessage(SAVEECARDSUCCESS);
							break;
						// The server already knows this device. The record is rebuilt with the
						// original date that uploadEcardSoap stored under KEYORIGINALDATE, the
						// file is rewritten, and the result is then reported as a success.
						case EcardUtil.UPLOADREPEATLY:				
							imei=deviceInfo.getEcardIMEI();
							serial=Build.MODEL;

							date = SharedPreferenceUtil.readString(ECardRegisterSuccessActivity.this, EcardUtil.KEYORIGINALDATE);
							String[] infos = {imei, serial, date};

							// This path must be chosen exactly as in onCreate, because the
							// SHOWECARD branch later reads the record from that same path.
							String filepath = "/mobile_info/phone/usercard.dat";
							String dir = "/mobile_info/";
							File file = new File(dir);
							if(!file.exists()){
								//No /mobile_info/ directory, save to the app's data directory
								String datadir = "/data/data/" + getPackageName() + "/ecard/";
								File dirfile = new File(datadir);
								if(!dirfile.exists()){
									dirfile.mkdirs();
								}
								filepath = datadir + "usercard.dat";
							}
							ECardSaveRegisterInfoUtil.saveRegisterInfoXml(filepath, infos);
							handler.sendEmptyMessage(SAVEECARDSUCCESS);	
							break;
						}
					}

				}).start();		
			}
			break;
			case SHOWECARD:{
				if(mLoading != null && !mPausing){
					mLoading.dismiss();
					mLoading = null;	
				}

				// The reader returns empty strings for any tag it could not find, so a single
				// empty field means there is no usable record; the screen shows a toast and
				// closes.
				if(registerInfo.length !=3 ||"".equals(registerInfo[0])||"".equals(registerInfo[1])||"".equals(registerInfo[2])){
					Toast.makeText(ECardRegisterSuccessActivity.this, getText(R.string.sns_ecard_register_failed_reason), Toast.LENGTH_SHORT).show();
					ECardRegisterSuccessActivity.this.finish();
				}else{
					titleView.setText(getText(R.string.sns_ecard_register_already_title));

					imeiView.setText(registerInfo[0]);
					serialView.setText(registerInfo[1]);
					dateView.setText(registerInfo[2]);	

					// The already-registered layout uses the taller info panel and the large
					// background.
					int largeheight =  getResources().getDimensionPixelSize(R.dimen.ecardinfolargeheight) ;
					View cotent = findViewById(R.id.ecardinfocotent);
					ViewGroup.LayoutParams lp = cotent.getLayoutParams();
					lp.height = largeheight;
					cotent.setLayoutParams(lp);
					cotent.setBackgroundResource(R.drawable.ecard_account_info_bg_large);
				}
			}
			break;
			case SAVEECARDSUCCESS:{
				if(mLoading != null && !mPausing){
					mLoading.dismiss();
					mLoading = null;
				}

				// These fields were written by the worker threads before this message was posted.
				imeiView.setText(imei);
				serialView.setText(serial);
				dateView.setText(date);
				// The success banner appears only after a new upload, never on the SHOWECARD path.
				findViewById(R.id.successtoplayout).setVisibility(View.VISIBLE);
				// Setting the flag makes the next launch read the saved record instead of
				// uploading again.
				EcardUtil.setRegisted(ECardRegisterSuccessActivity.this);
			}
			break;
			case SAVEECARDERROR:{
				// The dialog is dismissed even while paused, because the activity finishes right
				// after.
				if(mLoading != null){
					mLoading.dismiss();
					mLoading = null;	
				}
				Toast.makeText(ECardRegisterSuccessActivity.this, getText(R.string.sns_ecard_register_failed_reason), Toast.LENGTH_SHORT).show();
				ECardRegisterSuccessActivity.this.finish();
			}
			break;
			}
		}
	};

	public void onResume(){
		super.onResume();
		mPausing = false;
	}

	public void onPause(){
		super.onPause();
		mPausing = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecard_register_success);			

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);	
		actionBar.setTitle(R.string.sns_ecard_title);


		deviceInfo = new DeviceInfoXml(this);
		Intent intent = getIntent();
		singleSIMLayout = (LinearLayout) findViewById(R.id.sns_ecard_account_single_imei_layout);     
		titleView = (TextView) findViewById(R.id.ecard_register_title_id);

		// imei and serial are set here; date is filled in by the worker thread below.
		imei  = deviceInfo.getEcardIMEI();
		serial = Build.MODEL;

		imeiView   = (TextView)findViewById(R.id.register_success_imei);
		serialView = (TextView)findViewById(R.id.register_success_serial);
		dateView= (TextView)findViewById(R.id.register_success_date);

		// The dialog is shown only when the upload starts and is set to null after dismissal, so
		// later messages skip it.
		mLoading = new ProgressLoading(ECardRegisterSuccessActivity.this, 0);

		Intent feedbackIntent=new Intent(this, FeedbackInformationService.class);
		startService(feedbackIntent);


		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {

				// Prefers /mobile_info/phone/ when /mobile_info/ exists; otherwise it creates and
				// uses an ecard folder under the app's data directory.
				String filepath = "/mobile_info/phone/usercard.dat";

				String dir = "/mobile_info/";
				File file = new File(dir);
				if(!file.exists()){
					//No /mobile_info/ directory, save to the app's data directory
					String datadir = "/data/data/" + getPackageName() + "/ecard/";
					File dirfile = new File(datadir);
					if(!dirfile.exists()){
						dirfile.mkdirs();
					}
					filepath = datadir + "usercard.dat";
				}		
				if(!EcardUtil.isEcardRegisted(ECardRegisterSuccessActivity.this)){
					// KEYEFFECTTIME holds a millisecond timestamp, and -1 means it was never set;
					// in that case today's date is used, formatted as yyyy-MM-dd in the default
					// time zone.
					long eTime = SharedPreferenceUtil.readLong(ECardRegisterSuccessActivity.this, EcardUtil.KEYEFFECTTIME, -1);
					if(eTime != -1){
						date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(eTime));
					}else{
						date = new SimpleDateFormat("yyyy-MM-dd").format(
								new Date(System.currentTimeMillis()));
					}

					String[] infos = {imei, serial, date};
					// The record is written before the upload. The flag is set only on success, so
					// after a failed upload the next launch takes this branch again and overwrites
					// the file.
					ECardSaveRegisterInfoUtil.saveRegisterInfoXml(filepath, infos);	
					handler.sendEmptyMessage(UPLOADECARD);
				}else{
					String[] infos = ECardSaveRegisterInfoUtil.readRegisterInfoXml(filepath);
					Message msg = new Message();
					msg.obj=infos;
					msg.what = SHOWECARD;
					handler.sendMessage(msg);					
				}

			}

		});		
		thread.start();	

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){

		// Up navigation returns to JrdUserCardActivity with CLEAR_TOP and finishes this screen.
		case android.R.id.home:{
			Intent intent = new Intent(ECardRegisterSuccessActivity.this, JrdUserCardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		break;
		}
		// Returns true for every item, so no selection is passed on.
		return true;
	}

}
