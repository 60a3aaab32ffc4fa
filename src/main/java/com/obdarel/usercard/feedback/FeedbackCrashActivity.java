/*
 * Final step of the crash flow. It reads the log file names, crash type, app name and version, and
 * any user text from its intent, then shows a thank-you dialog. OK finishes the activity and
 * passes those values to FeedbackUploadService with CRASH_FLAG and an empty email. Cancelling the
 * dialog only finishes, so nothing is uploaded.
 */
package com.obdarel.usercard.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;

public class FeedbackCrashActivity extends Activity {

	private CollectFeedbackUtils utils;
	private String mApp_version;
	private String logFileName;
	private String logEventFileName;
	private String crashtype;
	private String crash_feedback_content;
	private String mApp_name;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		utils = new CollectFeedbackUtils(this);
		Intent intent = this.getIntent();
		// Both the extras and the dialog depend on the intent being present; no other work happens
		// in onCreate.
		if (intent != null) {
			logFileName = intent.getStringExtra("error_logFileName");
			logEventFileName = intent.getStringExtra("error_eventlogFileName");
			crashtype = intent.getStringExtra("crashoranr");
			mApp_name = intent.getStringExtra(CollectFeedbackUtils.KEY_APP_NAME);
			mApp_version = intent.getStringExtra(CollectFeedbackUtils.KEY_APP_VERSION);
			// This extra is set only when coming from FeedbackCrashProblemActivity; arriving
			// straight from the receiver or the clause screen, it is null and is forwarded as
			// null.
			crash_feedback_content = intent.getStringExtra("crashfeedbackcontent");
			AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.ecard_dialog);
			alert.setTitle(getResources().getText(R.string.sns_feedback_info_thank).toString()).setMessage(
					getResources().getText(R.string.sns_feedback_info_thankcontent_v2).toString());
			alert.setPositiveButton(getResources().getString(R.string.sns_feedback_info_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FeedbackCrashActivity.this.finish();
					Intent intent = new Intent(FeedbackCrashActivity.this, FeedbackUploadService.class);
					intent.putExtra("error_logFileName", logFileName);
					intent.putExtra("crashupload", CollectFeedbackUtils.CRASH_FLAG);
					intent.putExtra("crashoranr", crashtype);
					intent.putExtra(CollectFeedbackUtils.KEY_APP_NAME, mApp_name);
					intent.putExtra(CollectFeedbackUtils.KEY_APP_VERSION, mApp_version);
					intent.putExtra("crashfeedbackcontent", crash_feedback_content);
					intent.putExtra("feedbackEmail", "");
					// The event log name is added only when present, so the service receives no
					// key at all instead of a null value.
					if (logEventFileName != null) {
						intent.putExtra("error_eventlogFileName", logEventFileName);
					}
					startService(intent);

				}
			});
			AlertDialog alertdialog = alert.create();
			alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FeedbackCrashActivity.this.finish();
				}
			});
			alertdialog.show();
		}
	}
}
