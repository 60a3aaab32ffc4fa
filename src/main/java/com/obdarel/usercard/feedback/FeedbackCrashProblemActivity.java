/*
 * Crash description form. It reads the log names, crash type and app name and version from its
 * intent and titles the action bar with the app name. Send forwards these values with the typed
 * text to FeedbackCrashActivity, which shows the thank-you dialog and starts the upload. Cancel
 * finishes without uploading anything.
 */
package com.obdarel.usercard.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;

public class FeedbackCrashProblemActivity extends Activity implements View.OnClickListener {
	private String mApp_version;
	private String logFileName;
	private String logEventFileName;
	private String crashtype;
	private String mApp_name;
	private EditText feedback_content;
	private Bitmap bitmap;
	private View send;
	private View cancel;
	private CollectFeedbackUtils utils;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new CollectFeedbackUtils(this);
		Intent intent = this.getIntent();
		if (intent != null) {
			logFileName = intent.getStringExtra("error_logFileName");
			logEventFileName = intent.getStringExtra("error_eventlogFileName");
			crashtype = intent.getStringExtra("crashoranr");
			mApp_name = intent.getStringExtra(CollectFeedbackUtils.KEY_APP_NAME);
			mApp_version = intent.getStringExtra(CollectFeedbackUtils.KEY_APP_VERSION);
		}
		// A null or empty app name, e.g. "", falls back to the generic feedback title.
		if (mApp_name != null && !"".equals(mApp_name)) {
			title = mApp_name;
		} else {
			title = getResources().getString(R.string.sns_feedback_title);
		}
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
		setContentView(R.layout.feedback_crash_problem);
		send = findViewById(R.id.sns_feedback_crash_ok);
		cancel = findViewById(R.id.sns_feedback_crash_cancel);
		feedback_content = (EditText) findViewById(R.id.sns_feedback_crash_content);
		send.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sns_feedback_crash_ok:
			Intent intent = new Intent(this, FeedbackCrashActivity.class);
			intent.putExtra("error_logFileName", logFileName);
			// The text is read at click time, so an untouched field sends "" rather than null.
			intent.putExtra("crashfeedbackcontent", feedback_content.getText().toString());
			intent.putExtra("crashoranr", crashtype);
			intent.putExtra(CollectFeedbackUtils.KEY_APP_NAME, mApp_name);
			intent.putExtra(CollectFeedbackUtils.KEY_APP_VERSION, mApp_version);
			if (logEventFileName != null) {
				intent.putExtra("error_eventlogFileName", logEventFileName);
			}
			startActivity(intent);
			// Finishing here means leaving the dialog screen does not return to this form.
			finish();
			break;
		case R.id.sns_feedback_crash_cancel:
			finish();
			break;

		default:
			break;
		}

	}
}
