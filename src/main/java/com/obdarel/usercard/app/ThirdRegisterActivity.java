/*
 * Replaces LoginManager's callback with one that does nothing, opens RegistActivity in a new task,
 * and finishes at once, so the caller receives no registration result.
 */
package com.obdarel.usercard.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.login.activity.RegistActivity;
import com.ralsadex.login.manager.Icallback;
import com.ralsadex.login.manager.LoginManager;

import java.util.Map;

public class ThirdRegisterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginManager.setIcallback(new Icallback() {
			
			@Override
			public void callback(Map map) {
			}
		});
		Intent i=new Intent(this, RegistActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(i);
	    finish();
	}

}
