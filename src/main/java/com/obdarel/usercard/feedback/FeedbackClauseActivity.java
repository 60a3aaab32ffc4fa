/*
 * Privacy-clause screen, reached from the app's own menu or, with "frompassive" true, from the
 * crash receiver. OK stores privacypolicy=1 only if the box is checked and always stores
 * okandcancel=1. A passive launch then goes to the crash screens, carrying the receiver's extras;
 * otherwise it goes to CollectFeedBackInfoActivity. Cancel stores okandcancel=0 and opens another
 * screen only when not passive, so a crash launch just closes.
 */
package com.obdarel.usercard.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.SharedPreferenceUtil;

public class FeedbackClauseActivity extends Activity implements View.OnClickListener {
	private static final String CUSTOMERSTATION = "customerstation";
	private static final String FROMPASSIVE = "frompassive";
	private static final int NO_CHECKED = 0;
	private static final int CHECKED = 1;
	private static final int MENU_SHOW = 0;
	private CheckBox checkbox;
	private View ok;
	private View cancel;
	/**
	 * False by default, so a launch without the extra follows the non-crash path everywhere.
	 */
	private boolean mFromPassive = false;
	/**
	 * Starts at 0 (NO_CHECKED) until the listener fires, so pressing OK without touching the box
	 * records no acceptance.
	 */
	private int ischecked;
	private CollectFeedbackUtils utils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.sns_feedback_title);
		utils = new CollectFeedbackUtils(this);
		if (utils.isGlobalVersion()) {
			setContentView(R.layout.feedback_clause_global);
		} else {
			setContentView(R.layout.feedback_clause);
		}
		Intent intent = getIntent();
		if (intent != null) {
			mFromPassive = intent.getBooleanExtra(FROMPASSIVE, false);
		}

		checkbox = (CheckBox) findViewById(R.id.sns_feedback_clause_choice);
		ok = findViewById(R.id.sns_feedback_clause_ok);
		cancel = findViewById(R.id.sns_feedback_clause_cancel);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if (checkbox.isChecked()) {
					ischecked = CHECKED;
				} else {
					ischecked = NO_CHECKED;
				}
			}
		});
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sns_feedback_clause_ok:
			if (ischecked == CHECKED) {
				// This is the value CrashAndANRReveiver compares with 1 to skip this screen on
				// later crashes; nothing here resets it to 0, so an earlier acceptance persists.
				SharedPreferenceUtil.saveInt(this, "privacypolicy", CHECKED);
			}
			SharedPreferenceUtil.saveInt(this, "okandcancel", CHECKED);
			Intent intent;
			if (utils.isGlobalVersion() && mFromPassive) {
				intent = new Intent(FeedbackClauseActivity.this, FeedbackCrashProblemActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Copying this activity's own intent extras forwards the log file names,
				// crashoranr and app data that the receiver passed in.
				intent.putExtras(getIntent());
			} else if (mFromPassive) {
				intent = new Intent(FeedbackClauseActivity.this, FeedbackCrashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(getIntent());
			} else {
				intent = new Intent(this, CollectFeedBackInfoActivity.class);
			}
			startActivity(intent);
			finish();
			break;

		case R.id.sns_feedback_clause_cancel:
			ischecked = NO_CHECKED;
			checkbox.setChecked(false);
			SharedPreferenceUtil.saveInt(this, "okandcancel", NO_CHECKED);
			Intent cancelintent;
			if (utils.isGlobalVersion()) {
				if (!mFromPassive) {
					cancelintent = new Intent(this, JrdUserCardActivity.class);
					startActivity(cancelintent);
				}
			} else {
				if (!mFromPassive) {
					cancelintent = new Intent(this, CollectFeedBackInfoActivity.class);
					startActivity(cancelintent);
				}
			}
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// On a passive launch, Up does nothing and the screen stays open; the method returns
			// true either way, marking every item as handled.
			if (!mFromPassive) {
				Intent intent = new Intent(this, JrdUserCardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				this.finish();
			}
		default:
			break;
		}
		return true;
	}
}
