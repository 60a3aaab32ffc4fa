package com.obdarel.usercard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Read-only "Contact us" screen: the contact title and text (their landscape variants in
 * landscape) and the service number. Up returns to JrdUserCardActivity.
 */
public class ContactUsActivity extends Activity {

	private TextView mTitle;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.contact_us);
		mTitle = (TextView) findViewById(R.id.sns_contact_us_title);
		mContent = (TextView) findViewById(R.id.sns_contact_us_content);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTitle.setText(R.string.sns_land_contact_title);
			mContent.setText(R.string.sns_land_contact_content);
		} else {
			mTitle.setText(R.string.sns_contact_title);
			mContent.setText(R.string.sns_contact_content);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(ContactUsActivity.this, JrdUserCardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
