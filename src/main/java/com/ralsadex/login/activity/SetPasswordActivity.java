/*
 * Sets a new password for an account. The user name, security question and answer arrive as intent
 * extras. The two password fields are checked on the UI thread, with icons updated on focus loss
 * and a full check on submit. `SetPasswordThread` then posts the request, and `handler` shows the
 * outcome on the UI thread. The activity finishes only after a successful reply.
 */
package com.ralsadex.login.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.ralsadex.login.util.Constant;
import com.ralsadex.login.util.HttpUtils;
import com.ralsadex.login.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPasswordActivity extends Activity {

	private EditText passwordOneEditText, passwordTwoEditText;
	private ImageView pwdOneImageView, pwdTwoImageView;
	private Loading loading;

	/**
	 * `question` and `answer` come from the intent and are sent unchanged. `password` and
	 * `passwordTwo` are refilled from the fields on each check.
	 */
	private String userName, password, passwordTwo, question, answer;

	private static final byte SUBMIT_SUCCESS = 0x01;
	private static final byte NET_ERROR = 0x02;
	private static final byte SUBMIT_FAIL = 0x03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_setnew);
		setContentView(R.layout.setnewpassword);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the dialog here makes `SetPasswordThread` drop its result, since it posts only
		// while `loading.isShowing()`.
		loadingCancel();
	}

	private void initView() {
		loading = new Loading(this);
		Intent intent = getIntent();
		// Missing extras leave these fields null, and they go into the request map as null values.
		userName = intent.getStringExtra("username");
		question = intent.getStringExtra("question");
		answer = intent.getStringExtra("answer");
		passwordOneEditText = (EditText) findViewById(R.id.passwordOneEditText);
		passwordTwoEditText = (EditText) findViewById(R.id.passwordTwoEditText);
		pwdOneImageView = (ImageView) findViewById(R.id.pwdOneImageView);
		pwdTwoImageView = (ImageView) findViewById(R.id.pwdTwoImageView);

		passwordOneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus loss only updates the icons. It does not block submission;
				// `onSetPasswordBtnClick` checks again.
				if (!hasFocus) {
					checkPassword();
				}
			}
		});
		passwordTwoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkPasswordTwo();
				}
			}
		});

	}

	private void checkPassword() {
		password = passwordOneEditText.getText().toString();
		if (StringUtils.isEmpty(password) || !StringUtils.isPassword(password)) {
			pwdOneImageView.setImageResource(R.drawable.ic_wrong);
		} else {
			pwdOneImageView.setImageResource(R.drawable.ic_right);
		}
	}

	private void checkPasswordTwo() {
		password = passwordOneEditText.getText().toString();
		passwordTwo = passwordTwoEditText.getText().toString();
		if (StringUtils.isEmpty(passwordTwo) || !password.equals(passwordTwo)) {
			pwdTwoImageView.setImageResource(R.drawable.ic_wrong);
		} else {
			pwdTwoImageView.setImageResource(R.drawable.ic_right);
		}
	}

	public void onSetPasswordBtnClick(View view) {
		// Refreshes the confirmation icon first. Unlike registration, the network is checked
		// before any field.
		checkPasswordTwo();
		password = passwordOneEditText.getText().toString();
		passwordTwo = passwordTwoEditText.getText().toString();
		if (!HttpUtils.checkNetworkConnection(SetPasswordActivity.this)) {
			showTip(R.string.net_error);
		} else if (StringUtils.isEmpty(password)) {
			showTip(R.string.password_none);
		} else if (!StringUtils.isPassword(password)) {
			showTip(R.string.pwdoneNoteError);
		} else if (StringUtils.isEmpty(passwordTwo)) {
			showTip(R.string.confirm_none);
		} else if (!password.equals(passwordTwo)) {
			showTip(R.string.password_not_accord);
		} else {
			loading.showDialog();
			new SetPasswordThread().start();
		}
	}

	/** 返回按键**/
	public void onBackClick(View view) {
		// Only finishes; unlike registration, no `LoginActivity` is started.
		finish();
	}
	/** 提示信息 **/
	private void showTip(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private void loadingCancel() {
		if (loading != null) {
			loading.timerCancel();
			loading.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			Intent intent = new Intent(SetPasswordActivity.this,
					LoginActivity.class);
			// `CLEAR_TOP` reuses an existing `LoginActivity` and removes the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	/** 重置密码接口 */
	class SetPasswordThread extends Thread {
		@Override
		public void run() {
			Map<String, String> setmap = new HashMap<String, String>();
			setmap.put(Constant.Parameter.USER_NAME, userName);
			setmap.put(Constant.Parameter.PASSWORD, password);
			setmap.put(Constant.Parameter.QUESTION, question);
			setmap.put(Constant.Parameter.ANSWER, answer);
			try {
				String response = HttpUtils.post("https://open.example/dalvenix-open/user/newPassword", setmap);
				// If the dialog was already closed, no message is sent at all.
				if (loading.isShowing()) {
					if (StringUtils.isEmpty(response)) {
						handler.sendEmptyMessage(SUBMIT_FAIL);
					} else {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
						} catch (Exception e) {
							handler.sendEmptyMessage(SUBMIT_FAIL);
							return;
						}
						// A reply without "flag" throws here, and the outer catch reports it as
						// `NET_ERROR`.
						String result = jsonObject.getString("flag");
						if (result.equals("true")) {
							handler.sendEmptyMessage(SUBMIT_SUCCESS);
						} else {
							// Any flag other than "true" gives the same generic failure toast.
							handler.sendEmptyMessage(SUBMIT_FAIL);
						}
					}
				}
			} catch (Exception e) {
				if (loading.isShowing()) {
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}
	}
	/**
	 * Built on the main thread, so the toasts, dialog changes and `finish()` below run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUBMIT_FAIL:
				showTip(R.string.setpassworderror);
				loadingCancel();
				break;
			case SUBMIT_SUCCESS:
				showTip(R.string.setpassword_success);
				loadingCancel();
				finish();
				break;
			case NET_ERROR:
				showTip(R.string.net_error);
				loadingCancel();
				break;
			default:
				break;
			}
		};
	};
}
