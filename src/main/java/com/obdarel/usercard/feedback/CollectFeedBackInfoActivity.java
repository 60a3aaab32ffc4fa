/*
 * Feedback form activity. onCreate picks a layout for the orientation and restores the saved
 * draft. onResume rebuilds the screenshot thumbnails, so shots taken elsewhere show up when the
 * user comes back. onPause stores the draft. send validates the text, starts FeedbackUploadService
 * with the report, clears the draft and closes the screen.
 */
package com.obdarel.usercard.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.NetWorkUtil;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The feedback form: the problem text (kept under "suggestrecord" while the user goes to the
 * screenshot toolbar or the outbox), an e-mail address and the screenshots taken so far. Send
 * hands everything to FeedbackUploadService.
 */
public class CollectFeedBackInfoActivity extends Activity implements View.OnClickListener {
	private static final String SUGGEST_RECODE = "suggestrecord";
	private static final int THUMBNAIL_DP = 64;
	private EditText suggest;
	private EditText email;
	private LinearLayout previewlayout;
	private TextView pathtip;
	private CollectFeedbackUtils utils;
	/**
	 * Set by send so that onPause, which still runs after finish, does not write the sent text
	 * back over the cleared draft.
	 */
	private boolean sent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new CollectFeedbackUtils(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.sns_feedback_title);
		// The layout is chosen once at creation; both layouts must define the same view ids used
		// below.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.feedback_info_landspace);
		} else {
			setContentView(R.layout.feedback_info);
		}
		suggest = (EditText) findViewById(R.id.feedback_info_suggest_content);
		email = (EditText) findViewById(R.id.feedback_info_email);
		previewlayout = (LinearLayout) findViewById(R.id.feedback_info_previewlayout);
		pathtip = (TextView) findViewById(R.id.feedback_info_path_tip);
		findViewById(R.id.feedback_info_insert_image).setOnClickListener(this);
		findViewById(R.id.feedback_info_send_button).setOnClickListener(this);
		loadSuggest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showImages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!sent) {
			// Saved on every pause, so the text survives trips to the screenshot toolbar, the
			// outbox or the settings screen.
			SharedPreferenceUtil.saveString(this, SUGGEST_RECODE, suggest.getText().toString());
		}
	}

	private void loadSuggest() {
		String record = SharedPreferenceUtil.readString(this, SUGGEST_RECODE);
		// After a send the stored value is "", not null, so the box is filled with empty text and
		// the cursor placed at 0.
		if (record != null) {
			suggest.setText(record);
			suggest.setSelection(record.length());
		}
	}

	private void showImages() {
		// Cleared first because this runs on every resume and would otherwise add duplicate
		// thumbnails.
		previewlayout.removeAllViews();
		List<String> images = utils.getImageArray();
		int size = (int) (THUMBNAIL_DP * getResources().getDisplayMetrics().density);
		for (int i = 0; i < images.size(); i++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(images.get(i), options);
			options.inJustDecodeBounds = false;
			// The sampling divisor comes from a first pass that reads only the size: at density 3
			// the box is 192 pixels, so a 1080 by 2340 shot gets 2340 / 192 = 12. A file that
			// cannot be opened leaves the size at 0, giving 1, and then an empty thumbnail.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
			Bitmap bitmap = decode(images.get(i), options);
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(bitmap);
			image.setPadding(4, 4, 4, 4);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every thumbnail opens the same browser screen rather than a picture of its
					// own.
					startActivity(new Intent(CollectFeedBackInfoActivity.this, FeedbackBrowerActivity.class));
				}
			});
			previewlayout.addView(image, new LinearLayout.LayoutParams(size, size));
		}
		// The path hint is shown only when there are no screenshots.
		pathtip.setVisibility(images.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_info_insert_image:
			// The flag is written before the toolbar starts so that the toolbar can read it.
			SharedPreferenceUtil.saveInt(this, CollectFeedbackUtils.SCREENSHOT_BUBBLE_ISSHOW_FLAG,
					CollectFeedbackUtils.SCREENSHOT_BUBBLE_SHOW);
			startActivity(new Intent(this, FloatWidgetActivity.class));
			break;
		case R.id.feedback_info_send_button:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		String message = suggest.getText().toString();
		// Text that is empty or only whitespace is rejected with a toast; nothing is sent and the
		// draft stays.
		if (message.trim().length() == 0) {
			Toast.makeText(this, R.string.sns_feedback_no_content_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, FeedbackUploadService.class);
		// The extras are keyed by plain strings, so renaming one changes what
		// FeedbackUploadService receives. The message goes as typed, while the e-mail is trimmed.
		intent.putExtra("feedbackupload", CollectFeedbackUtils.FEEDBACK_FLAG);
		intent.putExtra("feedbackmessage", message);
		intent.putExtra("feedbackEmail", email.getText().toString().trim());
		if (!NetWorkUtil.checkNetworkConnection(this)) {
			// Even with no network the service is still started, with this extra set.
			intent.putExtra("no_network", 1);
		}
		startService(intent);
		sent = true;
		// The draft is cleared only after the service has been started.
		SharedPreferenceUtil.saveString(this, SUGGEST_RECODE, "");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes the notification posted under JrdUserCardActivity's id, since the feedback
		// has now been given.
		nm.cancel(JrdUserCardActivity.NOTIFICATION_ID);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback_info_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent home = new Intent(this, JrdUserCardActivity.class);
			// CLEAR_TOP brings back a JrdUserCardActivity already in the task and finishes the
			// screens above it instead of stacking a new copy.
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			finish();
			return true;
		case R.id.feedback_info_outbox:
			startActivity(new Intent(this, FeedbackOutboxActivity.class));
			return true;
		case R.id.feedback_info_setting:
			startActivity(new Intent(this, FeedbackSettingActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
