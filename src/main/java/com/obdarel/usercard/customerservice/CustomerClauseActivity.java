/*
 * Shows a clause screen with a checkbox and OK/Cancel buttons, and records the choice in shared
 * preferences. The checkbox listener keeps ischecked in sync. OK stores customerokandcancel=1, and
 * also customerprivacypolicy=1 if the box is checked. Cancel stores customerokandcancel=0. Both
 * buttons then open ListStationsActivity and finish. Home goes back to JrdUserCardActivity.
 */
package com.obdarel.usercard.customerservice;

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

public class CustomerClauseActivity extends Activity implements
		View.OnClickListener {
	private static final int MENU_SHOW = 0;
	private static final int CHECKED = 1;
	private static final int NO_CHECKED = 0;
	private CheckBox checkbox;

	private CollectFeedbackUtils utils;
	/**
	 * The default of 0 equals NO_CHECKED, so an untouched checkbox counts as unchecked.
	 */
	private int ischecked;
	private View ok;
	private View cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.sns_customerservice_title_v2);
		utils = new CollectFeedbackUtils(CustomerClauseActivity.this);
		setContentView(R.layout.feedback_clause);

		checkbox = (CheckBox) findViewById(R.id.sns_feedback_clause_choice);
		ok = findViewById(R.id.sns_feedback_clause_ok);
		cancel = findViewById(R.id.sns_feedback_clause_cancel);

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sns_feedback_clause_ok:
		    // Only CHECKED is ever written to customerprivacypolicy here. Pressing OK with the box
		    // unchecked does not overwrite an earlier stored 1.
		    if (ischecked == CHECKED) {
                SharedPreferenceUtil.saveInt(
                        CustomerClauseActivity.this,
                        "customerprivacypolicy", CHECKED);
            }
			// This is written on every OK press, whatever the checkbox state.
			SharedPreferenceUtil
					.saveInt(CustomerClauseActivity.this,
							"customerokandcancel", 1);
			Intent intent = new Intent(CustomerClauseActivity.this,
					ListStationsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.sns_feedback_clause_cancel:
			SharedPreferenceUtil.saveInt(CustomerClauseActivity.this,
					"customerokandcancel", 0);
			ischecked = NO_CHECKED;
			// setChecked(false) also fires the change listener, which sets NO_CHECKED again, so
			// the line above is redundant but harmless.
			checkbox.setChecked(false);
			// Cancel goes to the same ListStationsActivity as OK; the two buttons differ only in
			// the stored values.
			Intent cancelintent = new Intent(CustomerClauseActivity.this,
					ListStationsActivity.class);
			startActivity(cancelintent);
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
			Intent intent = new Intent(this, JrdUserCardActivity.class);
			// With CLEAR_TOP, if JrdUserCardActivity is already in the task, the activities above
			// it are removed instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, including ones the switch does not handle, so they are
		// reported as consumed.
		return true;
	}
}
