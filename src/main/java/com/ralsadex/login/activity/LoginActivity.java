/*
 * Runs the account login screen. onloginClick checks that both fields are filled, shows the
 * Loading dialog and runs login() on LoginThread. login() posts the credentials with a fresh
 * HttpClient; on an accepted reply it saves the session cookie and user name, hands the client to
 * Utility.savedClient, reports through LoginManager.loginCallBack and closes. Failures go to
 * handler, which shows a toast and closes Loading on the UI thread, and links on the screen lead
 * to ForgetActivity and RegistActivity.
 */
package com.ralsadex.login.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.ralsadex.login.manager.ConfigDataProvider;
import com.ralsadex.login.manager.LoginManager;
import com.ralsadex.login.util.HttpUtils;
import com.ralsadex.login.util.StringUtils;
import com.dalvenix.net.Utility;

import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 登陆界面。
 * 
 */
public class LoginActivity extends Activity {
    
    public static String CONSUMER_SECRET = "";
    public static String CONSUMER_KEY = "";
    public static String usernameparm = "";
	private EditText nameText;
	private EditText passwordText;
	private String userName;
	private String password;
	private Loading loading;

	private static final byte LOGIN_ERROR = 1;
	private static final byte NET_ERROR = 2;

	/**
	 * Created on the UI thread; login() runs on LoginThread and reaches the UI only through these
	 * messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_ERROR:
				showTip(R.string.login_error);
			    loadingCancel();
				break;
			case NET_ERROR:
				showTip(R.string.net_error);
			    loadingCancel();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_login);
		setContentView(R.layout.login);
		findView();
		init();
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Closing Loading here makes an in-flight login() see isShowing() as false and drop its
        // result.
        loadingCancel();
    }

    private void init() {
		loading = new Loading(this);
		TextView tv = (TextView) findViewById(R.id.forgetPwdTextView);
		// Wraps the text in <u> tags so it displays underlined, styled like a link.
		tv.setText(Html.fromHtml("<u>" + getResources().getString(R.string.forgetPwd) + "</u>"));
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
			}
		});
	}

	private void findView() {
		nameText = (EditText) findViewById(R.id.accountEditText);
		passwordText = (EditText) findViewById(R.id.passwordEditText);
		passwordText.setTypeface(Typeface.DEFAULT);
		passwordText.setTransformationMethod(new PasswordTransformationMethod());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns to JrdUserCardActivity, with CLEAR_TOP removing the activities
			// stacked above it.
			Intent intent = new Intent(this, JrdUserCardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onloginClick(View view) {
		userName = nameText.getText().toString();
		password = passwordText.getText().toString();
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.account_password_tip,
					Toast.LENGTH_SHORT).show();
		} else {
			loading.showDialog();
			new LoginThread().start();
		}
	}

	public void onRegisterClick(View view) {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
		// Login closes when registration opens, so Back from there does not return here.
		finish();
	}

	public void onBackClick(View view) {
		finish();
	}

	private void login() {
		// A new client is made for each attempt; it is kept as Utility.savedClient on success and
		// shut down on every other path.
		org.apache.http.client.HttpClient httpClient = HttpUtils
				.getNewHttpClient(this);
		try {
			String result = HttpUtils.login(userName, password, httpClient);
			// If Loading was closed by the timeout or onPause, the reply is discarded and the
			// client shut down with no message.
			if (loading.isShowing()) {
			    if (HttpUtils.isResponseResult(result)) {
	                List<Cookie> cookies = ((DefaultHttpClient) httpClient)
	                        .getCookieStore().getCookies();
	                String cookie = "";
	                // Cookies are joined as name=value pairs, each followed by ';', so a=1 and b=2
	                // give "a=1;b=2;".
	                for (Cookie c : cookies) {
	                    cookie += c.getName() + "=" + c.getValue() + ";";
	                }
                    ConfigDataProvider configDataProvider = new ConfigDataProvider(LoginActivity.this);
	                configDataProvider.setCookie(cookie);
	                configDataProvider.setUserName(userName);
	                Utility.savedClient = httpClient;
	                HashMap<String, String> resultMap = new HashMap<String, String>();
	                // The map reports code "200" along with the user name and the cookie string.
	                resultMap.put("code", "200");
	                resultMap.put("username", userName);
	                resultMap.put("cookie", cookie);
	                LoginManager.loginCallBack(resultMap);
	                finish();
	            } else {
	                httpClient.getConnectionManager().shutdown();
	                handler.sendEmptyMessage(LOGIN_ERROR);
                }
            } else {
                httpClient.getConnectionManager().shutdown();
            }
		} catch (Exception e) {
		    // Any exception, including a failure inside the callback, shuts the client down, and a
		    // network error is shown only if Loading is still up.
		    httpClient.getConnectionManager().shutdown();
		    if (loading.isShowing()) {
		        handler.sendEmptyMessage(NET_ERROR);
            }
		}
	}

	class LoginThread extends Thread {
		public void run() {
			login();
		}
	}

	private void showTip(int ResId) {
		Toast.makeText(this, ResId, Toast.LENGTH_SHORT).show();
	}
	
    private void loadingCancel () {
        if (loading != null) {
            loading.timerCancel();
            loading.cancel();
        }
    }
}
