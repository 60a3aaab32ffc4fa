/*
 * Login trampoline. When JrdAuth already reports a login, it finishes at once with RESULT_OK and
 * the extra "logged" set to true. Otherwise it starts JrdAuth.login, and the callback stores the
 * username and cookie and then finishes with RESULT_OK and no extra.
 */
package com.obdarel.usercard.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.auth.JrdAuth;
import com.ralsadex.login.manager.Icallback;

import java.util.Map;

public class ThirdLoginActivity extends Activity {

	 /**
	  * Bound to the looper of the thread that constructs the activity, so setResult and finish run
	  * there even if the callback arrives on another thread.
	  */
	 Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{           
				setResult(Activity.RESULT_OK);
				finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Set login result before login activity finish 
		if(JrdAuth.isLogin(getApplicationContext()))
		{
			Intent data = new Intent();
			data.putExtra("logged", true);
			setResult(Activity.RESULT_OK, data);
		    this.finish();
		}
		else
		{
		    JrdAuth.login(this, new Icallback() {
		        @Override
		        public void callback(Map map) {
		            SharedPreferenceUtil.saveString(ThirdLoginActivity.this, "username", map.get("username").toString());
		            JrdAuth.save(ThirdLoginActivity.this, map.get("cookie").toString());
		            // The message is sent before the code check, so the activity finishes with
		            // RESULT_OK whatever code came back.
		            handler.sendEmptyMessage(0);
		            if(map.get("code").toString().equals("4001"))
		            {
		                Toast.makeText(ThirdLoginActivity.this, getResources().getString(R.string.netexception) , Toast.LENGTH_LONG).show();
		            }
		        }
		    });
		}
	}
}
