/*
 * Shows a dialog asking the user to register the e-card. When launched as a boot reminder, it
 * first raises the informedkey counter that ECardInformService reads to stop prompting after three
 * times. The register button opens ECardRegisterSuccessActivity, going through JrdAuth login first
 * when the center mode is below 5 and the user is not logged in. Every button, dismissal, cancel
 * and back press finishes the activity.
 */
package com.obdarel.usercard.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.auth.JrdAuth;
import com.ralsadex.login.manager.Icallback;

import java.util.Map;

/**
 * Shows the e-card register prompt dialog.
 */
public class BootCompletedDialogActivity extends Activity {
	public static final int REGISTER_REQUEST = 0;
	boolean isBootInform = true;
    private CollectFeedbackUtils utils;
	/**
	 * Any message, whatever its what value, opens the register success screen and closes this
	 * dialog activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ECardRegisterSuccessActivity.class);
			startActivity(intent);
			BootCompletedDialogActivity.this.finish();
		}
	};

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		utils = new CollectFeedbackUtils(this);
		if (intent != null) {
			// A missing extra defaults to true, so a plain launch counts as a boot reminder.
			isBootInform = intent.getBooleanExtra("isBootInform", true);
		}
		if (isBootInform) {
			// Read-then-save adds one to the shown count; for example a stored 2 becomes 3, which
			// stops ECardInformService from prompting again.
			int times = SharedPreferenceUtil.readInt(getApplicationContext(),
					"informedkey");
			SharedPreferenceUtil.saveInt(getApplicationContext(),
					"informedkey", times + 1);
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this,
				R.style.ecard_dialog);
		alert.setTitle(
				getResources().getString(R.string.sns_ecard_register_tip)).setMessage(
				getResources().getString(R.string.sns_ecard_register_message_body_v2));
		// The positive button carries the cancel label and only closes, while the negative button
		// below carries the register label and starts registration.
		alert.setPositiveButton(
				getResources().getString(R.string.sns_ecard_dialog_cancel_v2),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alert.setNegativeButton(
				getResources().getString(R.string.sns_ecard_register_v2),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Icallback callback = new Icallback() {

							@Override
							public void callback(Map map) {
									// In center modes below 5, response code 4001 is treated as a
									// network failure and only shows a toast. Any other code
									// counts as success, so the map must then contain username and
									// cookie entries, which are saved before the success screen
									// opens.
									if (utils.getCenterMode() <5 && map.get("code").toString().equals("4001")) {
									Toast.makeText(BootCompletedDialogActivity.this, getResources().getString(R.string.netexception), Toast.LENGTH_LONG).show();
								} else {
									SharedPreferenceUtil.saveString(BootCompletedDialogActivity.this, "username",
											map.get("username").toString());
									JrdAuth.save(BootCompletedDialogActivity.this, map.get("cookie").toString());
									Intent ecardintent = new Intent(BootCompletedDialogActivity.this, ECardRegisterSuccessActivity.class);
									startActivity(ecardintent);
								}
							}
						};
						// For modes below 5, a logged-in user goes straight to the success screen
						// and others log in first. Modes 5 and above skip login entirely.
						if (utils.getCenterMode() < 5) {
							if (JrdAuth.isLogin(getApplicationContext())) {
								Intent ecardintent = new Intent(BootCompletedDialogActivity.this, ECardRegisterSuccessActivity.class);
								startActivity(ecardintent);
							} else {
								JrdAuth.login(BootCompletedDialogActivity.this, callback);
							}
						}else {
							Intent ecardintent = new Intent(BootCompletedDialogActivity.this, ECardRegisterSuccessActivity.class);
							startActivity(ecardintent);
						}
						// finish runs right after the login call is started, not after its
						// callback.
						finish();
					}
				});
		AlertDialog alertdialog = alert.create();
		// The dismiss and cancel listeners ensure the activity never stays open once its dialog is
		// gone.
		alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alertdialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request code 0 marks the e-card registered through EcardUtil and closes
		// the activity; other results are ignored.
		if ((requestCode == REGISTER_REQUEST) && resultCode== Activity.RESULT_OK){
			EcardUtil.setRegisted(this);
			finish();
		}
	}
}
