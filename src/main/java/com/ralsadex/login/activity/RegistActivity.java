/*
 * Registers a new account keyed by a phone number, then logs straight in with the same
 * credentials. The UI thread checks the form, and worker threads send the SMS-code and
 * registration requests. Those threads report back only through `handler`, using the byte message
 * codes. After a successful registration, `login()` runs on the same worker thread: it stores the
 * cookie string and user name, passes them to `LoginManager.loginCallBack`, and finishes. A
 * one-second `Timer` drives the 60-second SMS countdown, and `codeTimer` blocks repeat code
 * requests while it runs.
 */
package com.ralsadex.login.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.ralsadex.login.manager.ConfigDataProvider;
import com.ralsadex.login.manager.LoginManager;
import com.ralsadex.login.util.Constant;
import com.ralsadex.login.util.HttpUtils;
import com.ralsadex.login.util.StringUtils;
import com.dalvenix.net.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RegistActivity extends Activity {

	private EditText accountEditText;
	private EditText passwordOneEditText, passwordTwoEditText;
	private EditText answerEditText;
	private EditText codeEditText;
	private ImageView accountImageView, pwdOneImageView, pwdTwoImageView;
	private Spinner questionSpinner;
	private Button getcodeButton;
	private Loading loading;

	private Timer timer;
	/**
	 * Seconds counted since the SMS countdown started. Zero means no countdown is running, and
	 * only then does the get-code button act.
	 */
	private int codeTimer = 0;
	/**
	 * Set on the UI thread by `onOKClick` before `RegisterThread` starts. The worker thread and
	 * `login()` then read them.
	 */
	private String userName, password, passwordTwo, code, answer;
	/**
	 * True when the starting intent carries a non-empty "PHONE" extra. Back then just finishes
	 * instead of opening `LoginActivity`.
	 */
	private boolean isService = false;// 是否由外部传入手机号调起
	private HorizontalScrollView vHorizontalScrollView;

	/**
	 * Message codes for `handler`. `FAIL` carries the server's flag string in `obj`, while the
	 * other codes send empty messages.
	 */
	private static final byte REGIST_FAIL = 0x01;
	private static final byte REGIST_SUCCESS = 0x02;
	private static final byte FAIL = 0x03;
	private static final byte NET_ERROR = 0x04;
	private static final byte TIME_HANDLER_ID = 0x05;
	private static final byte TIME_END_HANDLER_ID = 0x06;
	private static final byte LOGIN_FAIL = 0x07;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_regist);
		setContentView(R.layout.register);
		initView();
		bindSpinnerData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the dialog here also silences pending requests, because the worker threads post
		// results only while `loading.isShowing()`.
		loadingCancel();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so the timer thread no longer posts ticks to `handler` once the
		// activity is gone.
		endTimer();
		super.onDestroy();
	}

	private void initView() {
		loading = new Loading(this);
		accountEditText = (EditText) findViewById(R.id.accountEditText);

		passwordOneEditText = (EditText) findViewById(R.id.passwordOneEditText);
		vHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		passwordOneEditText.setTypeface(Typeface.DEFAULT);

		passwordTwoEditText = (EditText) findViewById(R.id.passwordTwoEditText);
		passwordTwoEditText.setTypeface(Typeface.DEFAULT);// 设置为systemDefault
		accountImageView = (ImageView) findViewById(R.id.accountImageView);

		pwdOneImageView = (ImageView) findViewById(R.id.pwdOneImageView);
		pwdTwoImageView = (ImageView) findViewById(R.id.pwdTwoImageView);

		questionSpinner = (Spinner) findViewById(R.id.questionSpinner);
		answerEditText = (EditText) findViewById(R.id.answerEditText);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		getcodeButton = (Button) findViewById(R.id.getcodeButton);
		// A caller-supplied phone number is pre-filled into the account field.
		userName = getIntent().getStringExtra("PHONE");
		if (StringUtils.isNotEmpty(userName)) {
			isService = true;
			accountEditText.setText(userName);
		}

		passwordOneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus validates the first password and dims the wrapping scroll view.
				// Gaining focus shows its pressed background instead.
				if (!hasFocus) {
					checkPassword();
					vHorizontalScrollView.setBackground(getResources()
							.getDrawable(R.drawable.input_box_unable));
				} else {
					vHorizontalScrollView.setBackground(getResources()
							.getDrawable(R.drawable.input_box_pressed));
				}
			}
		});
		passwordTwoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The confirmation field is checked only when it loses focus, against whatever the
				// first field holds at that moment.
				if (!hasFocus) {
					checkPasswordTwo();
				}
			}
		});
		getcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until the countdown resets `codeTimer` to 0.
				if (codeTimer > 0) {
					return;
				}
				userName = accountEditText.getText().toString().trim();
				if (StringUtils.isEmpty(userName)) {
					showTip(R.string.username_none);
				} else if (!HttpUtils.isMobile(userName)) {
					showTip(R.string.match_phone);
				} else if (!HttpUtils.checkNetworkConnection(RegistActivity.this)) {
					showTip(R.string.net_error);
				} else {
					// The request runs asynchronously. The countdown and the success toast start
					// at once, before any reply; a later `IOException` produces the `NET_ERROR`
					// toast.
					getMessageCode(userName);
					codeEditText.setText("");
					startTimer();
					showTip(R.string.smsOK);
				}
			}
		});
	}

	private void bindSpinnerData() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.question, R.layout.spinnertext);
		// Uses the platform's simple item layout for the open drop-down, while the closed spinner
		// uses `spinnertext`.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		questionSpinner.setAdapter(adapter);

	}

	/**
	 * Besides updating the icon, this overwrites the shared `password` field with the first
	 * field's text.
	 */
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
		// An empty confirmation is always marked wrong, even when the first field is also empty.
		if (StringUtils.isEmpty(passwordTwo) || !password.equals(passwordTwo)) {
			pwdTwoImageView.setImageResource(R.drawable.ic_wrong);
		} else {
			pwdTwoImageView.setImageResource(R.drawable.ic_right);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// `CLEAR_TOP` reuses an existing `LoginActivity` and drops the activities above it. The
		// event still goes on to `super`.
		case android.R.id.home: {
			Intent intent = new Intent(RegistActivity.this,
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/** 返回键事件 **/
	public void onBackClick(View view) {
		// When opened with a supplied phone number, finishing simply returns to whoever started
		// this screen.
		if (!isService) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}

	/**
	 * The checks run in order, and only the first failing one shows its toast. For example, a
	 * valid form with the code "12345" stops at `codeerr`. Unlike the get-code button, the account
	 * text is not trimmed here.
	 */
	public void onOKClick(View view) {
		userName = accountEditText.getText().toString();
		password = passwordOneEditText.getText().toString();
		passwordTwo = passwordTwoEditText.getText().toString();
		answer = answerEditText.getText().toString();
		code = codeEditText.getText().toString();
		if (!HttpUtils.isMobile(userName)) {
			showTip(R.string.match_phone);
		} else if (StringUtils.isEmpty(password)) {
			showTip(R.string.password_none);
		} else if (!StringUtils.isPassword(password)) {
			showTip(R.string.pwdoneNoteError);
		} else if (StringUtils.isEmpty(passwordTwo)) {
			showTip(R.string.confirm_none);
		} else if (!password.equals(passwordTwo)) {
			showTip(R.string.password_not_accord);
		} else if (questionSpinner.getSelectedItemPosition() == 0) {
			showTip(R.string.selectquestion);
		} else if (StringUtils.isEmpty(answer)) {
			showTip(R.string.question_no_input);
		} else if (!HttpUtils.checkNetworkConnection(RegistActivity.this)) {
			showTip(R.string.net_error);
		} else if (code.equals("")) {
			showTip(R.string.code_no_input);
		} else if (code.length() != 6) {
			showTip(R.string.codeerr);
		} else {
			loading.showDialog();
			new RegisterThread().start();
		}
	}

	/** 提示信息 **/
	private void showTip(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** 开启倒计时 **/
	private void startTimer() {
		// The null check keeps a second start from creating a parallel timer while one is running.
		if (timer == null) {
			timer = new Timer(true);
			// The daemon timer fires first at delay 0, then every 1000 ms. The first tick sets
			// `codeTimer` to 1, and the label shows 59. On the 60th tick it resets to 0, cancels
			// itself and restores the label. Ticks run on the timer thread, so the UI changes go
			// through `handler`.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					codeTimer++;
					if(codeTimer >= 60){
						codeTimer = 0;
						endTimer();
						handler.sendEmptyMessage(TIME_END_HANDLER_ID);
					}else{
						handler.sendEmptyMessage(TIME_HANDLER_ID);					
					}
				}
			}, 0, 1000);
		}
	}

	/** 停止倒计时 **/
	private void endTimer() {
		// Nulling the reference lets `startTimer` create a fresh timer next time.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 获取验证码 **/
	private void getMessageCode(final String phone) {
		// The response body is ignored. Only an `IOException` is reported, as `NET_ERROR`.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				try {
					HttpUtils.post("https://open.example/dalvenix-open/user/registerSms", map);
				} catch (IOException e) {
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}).start();
	}

	/** 注册接口 */
	class RegisterThread extends Thread {
		@Override
		public void run() {
			// Subtracts 1 because spinner position 0 is the rejected placeholder, so position 1
			// maps to `questionSp[0]`.
			String question = Constant.questionSp[questionSpinner
					.getSelectedItemPosition() - 1];
			Map<String, String> map = new HashMap<String, String>();
			map.put(Constant.Parameter.USER_NAME, userName);
			map.put(Constant.Parameter.PASSWORD, password);
			map.put(Constant.Parameter.QUESTION, question);
			map.put(Constant.Parameter.ANSWER, answer);
			map.put("sms", code);
			try {
				String response = HttpUtils.post("https://open.example/dalvenix-open/user/register", map);
				// If the dialog was closed, for example by `onPause`, the result is dropped
				// without any message.
				if (loading.isShowing()) {
					if (StringUtils.isEmpty(response)) {
						handler.sendEmptyMessage(REGIST_FAIL);
					} else {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
						} catch (Exception e) {
							handler.sendEmptyMessage(REGIST_FAIL);
							return;
						}
						// A reply without "flag" throws here, and the outer catch turns it into
						// `NET_ERROR`.
						String result = jsonObject.getString("flag");
						if (result.equals("true")) {
							handler.sendEmptyMessage(REGIST_SUCCESS);
							// The success toast is queued first. `login()` then runs synchronously
							// on this same worker thread.
							login();
						} else {
							Message msg = new Message();
							msg.what = FAIL;
							msg.obj = result;
							handler.sendMessage(msg);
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
	 * Runs on the worker thread. On success it saves the cookies and user name, hands the client
	 * to Utility.savedClient, notifies LoginManager with code "200", and finishes.
	 */
	private void login() {
		// A fresh client is used, so its cookie store holds only the cookies from this login.
		HttpClient httpClient = HttpUtils.getNewHttpClient(RegistActivity.this);
		try {
			String response = HttpUtils.login(userName, password, httpClient);
			if (HttpUtils.isResponseResult(response)) {
				// 获取到Cookie
				List<Cookie> cookies = ((DefaultHttpClient) httpClient)
						.getCookieStore().getCookies();
				// Cookies are joined as "name=value;". For example, a=1 and b=2 give "a=1;b=2;",
				// and no cookies give "".
				String cookieString = "";
				for (Cookie cookie : cookies) {
					cookieString += cookie.getName() + "=" + cookie.getValue() + ";";
				}
				ConfigDataProvider configDataProvider = new ConfigDataProvider(RegistActivity.this);
				configDataProvider.setCookie(cookieString);
				configDataProvider.setUserName(userName);
				// The client is kept for later requests, so its connection manager is shut down
				// only on the failure paths.
				Utility.savedClient = httpClient;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("code", "200");
				map.put("username", userName);
				map.put("cookie", cookieString);
				// The same user name and cookie string that were just stored are passed on, with
				// code "200".
				LoginManager.loginCallBack(map);
				RegistActivity.this.finish();
			} else {
				httpClient.getConnectionManager().shutdown();
				handler.sendEmptyMessage(LOGIN_FAIL);
			}

		} catch (Exception e) {
			httpClient.getConnectionManager().shutdown();
			handler.sendEmptyMessage(LOGIN_FAIL);
		}

	}

	/**
	 * Created on the main thread during construction, so `handleMessage` runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REGIST_FAIL:
				// 注册失败
				showTip(R.string.regist_fail);
				loadingCancel();
				break;
			case FAIL:
				// 注册失败
				loadingCancel();
				// A flag of "false" means an account problem, "sms_false" means a bad SMS code,
				// and any other value gets the generic failure text.
				String result = (String) msg.obj;
				if (result.equals("false")) {
					showTip(R.string.regist_fail_account);
				} else if (result.equals("sms_false")) {
					showTip(R.string.regist_fail_sms);
				} else {
					showTip(R.string.regist_fail);
				}
				break;
			case REGIST_SUCCESS:
				// Registration success does not finish the activity; the login that follows does.
				showTip(R.string.registerSucess);
				loadingCancel();
				break;
			case NET_ERROR:
				showTip(R.string.net_error);
				loadingCancel();
				break;
			case TIME_HANDLER_ID:
				// The label shows the seconds left. For example, `codeTimer` 15 gives 45 followed
				// by the "second" string.
				getcodeButton.setText((60 - codeTimer)
						+ getString(R.string.second));
				break;
			case TIME_END_HANDLER_ID:
				getcodeButton.setText(R.string.getcode);
				break;
			case LOGIN_FAIL:
				showTip(R.string.login_fail);
				// The account now exists but automatic login failed. The screen leaves the same
				// way the back button does.
				onBackClick(null);
				break;
			default:
				break;
			}
		};
	};

	private void loadingCancel() {
		// `loading` is created in `initView`; the check covers calls before that has run.
		if (loading != null) {
			loading.timerCancel();
			loading.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled. Repeats from a held key are skipped, so `onBackClick`
		// runs once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick(null);
		}
		return false;
	}

}
