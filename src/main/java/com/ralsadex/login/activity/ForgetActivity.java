/*
 * Runs the forgot-password screen: the user enters a mobile number, picks a security question and
 * types the answer, and these entries are posted to the forgetPassword service. onOkClick
 * validates the input on the UI thread, shows the Loading dialog and starts ForgetPasswordThread.
 * The thread reads the reply and either opens SetPasswordActivity or posts a code to handler,
 * which shows a toast and closes the dialog on the UI thread. Whether Loading is still showing
 * tells the thread if the request is still wanted, since onPause or the timeout cancels it.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.ralsadex.login.util.Constant;
import com.ralsadex.login.util.HttpUtils;
import com.ralsadex.login.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetActivity extends Activity {

	private EditText accountEditText;
	private Spinner questionSpinner;
	private EditText answerEditText;
	/**
	 * Copied from the inputs in onOkClick before the thread starts, and read by the thread
	 * afterwards.
	 */
	private String userName;
	private String answer;
	private Loading loading;

	private static final byte INPUT_ERROR = 1;
	private static final byte NET_ERROR = 2;
	private static final byte SUBMIT_FAIL = 3;
	/**
	 * Bound to the UI thread, so the worker thread routes every toast and dialog change through
	 * it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INPUT_ERROR:
				showTip(R.string.questionerr);
				loadingCancel();
				break;
			case NET_ERROR:
				showTip(R.string.net_error);
				loadingCancel();
				break;
			case SUBMIT_FAIL:
				loadingCancel();
				String result = (String) msg.obj;
				// msg.obj carries the server's flag; any value other than the three known ones
				// falls back to the question error tip.
				if (result.equals("false")) {
					showTip(R.string.accinputerr);
				} else if (result.equals("answer_false")) {
					showTip(R.string.questionerr);
				} else if (result.equals("user_false")) {
					showTip(R.string.usernameerr);
				} else {
					showTip(R.string.questionerr);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_forget);
		setContentView(R.layout.forgetpassword);
		initView();
		bindSpinnerData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the timer and the dialog, so a reply arriving after the screen leaves the
		// foreground is dropped by the isShowing checks in the thread.
		loadingCancel();
	}

	private void initView() {
		accountEditText = (EditText) findViewById(R.id.mobileEditText);
		questionSpinner = (Spinner) findViewById(R.id.questionSpinner);
		answerEditText = (EditText) findViewById(R.id.answerEditText);
		loading = new Loading(this);
	}

	private void bindSpinnerData() {
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.question, R.layout.spinnertext);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        questionSpinner.setAdapter(adapter);
	}

	private void showTip(int ResId) {
		Toast.makeText(this, ResId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onOkClick(View view) {
		userName = accountEditText.getText().toString();
		answer = answerEditText.getText().toString();
        if (StringUtils.isEmpty(userName)) {
            showTip(R.string.username_none);
        } else if (!HttpUtils.isMobile(userName)) {
            showTip(R.string.match_phone);
        } else if (questionSpinner.getSelectedItemPosition() == 0) {
            showTip(R.string.selectquestion);
        } else if (StringUtils.isEmpty(answer)) {
            showTip(R.string.inputanswer);
        } else if (!HttpUtils.checkNetworkConnection(this)) {
            showTip(R.string.net_error);
        } else {
            loading.showDialog();
            new ForgetPasswordThread().start();
        }
	}

	public void onBackClick(View view) {
		finish();
	}
	
    private void loadingCancel () {
        if (loading != null) {
            loading.timerCancel();
            loading.cancel();
        }
    }

	class ForgetPasswordThread extends Thread {
		public void run() {
			// The spinner position minus one indexes Constant.questionSp, so position 2 sends
			// questionSp[1].
			String question = Constant.questionSp[questionSpinner.getSelectedItemPosition() - 1];
			Map<String, String> map = new HashMap<String, String>();
			map.put(Constant.Parameter.USER_NAME, userName);
			map.put(Constant.Parameter.QUESTION, question);
			map.put(Constant.Parameter.ANSWER, answer);

			try {
				String result = HttpUtils.post(
						"https://open.cloud.example/cloud-open/user/forgetPassword", map);
				// If Loading was dismissed by the timeout or onPause, the reply is ignored and no
				// message is sent.
				if (loading.isShowing()) {
					if (StringUtils.isEmpty(result)) {
						handler.sendEmptyMessage(NET_ERROR);
						return;
					} else {
						JSONObject jsonObject;
						String flag;
						try {
							// A body that is not JSON is reported as INPUT_ERROR rather than as a
							// network error.
							jsonObject = new JSONObject(result);
						} catch (Exception e) {
							handler.sendEmptyMessage(INPUT_ERROR);
							return;
						}
						// A missing flag makes getString throw, which the outer catch reports as
						// NET_ERROR.
						flag = jsonObject.getString("flag");
						if (flag.equals("true")) {
							Intent intent = new Intent(ForgetActivity.this,
									SetPasswordActivity.class);
							// The username, question and answer are passed on to
							// SetPasswordActivity, and this screen finishes.
							intent.putExtra("username", userName);
							intent.putExtra("question", question);
							intent.putExtra("answer", answer);
							startActivity(intent);
							finish();
						} else {
							Message message = new Message();
							message.what = SUBMIT_FAIL;
							message.obj = flag;
							handler.sendMessage(message);
						}
					}
				}
			} catch (Exception e) {
			    if (loading.isShowing()) {
	                handler.sendEmptyMessage(NET_ERROR);
                    return;
                }
			}
		}
	}

}
