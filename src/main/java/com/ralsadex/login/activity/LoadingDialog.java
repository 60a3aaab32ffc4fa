/*
 * Invisible activity that runs the Dalvenix authorization and forwards the result to the login
 * service. onCreate configures the Dalvenix singleton from the intent extras COOKIE, CONSUMER_KEY,
 * CONSUMER_SECRET and REDIRECTURL, then calls authorize with itself as the listener. On completion
 * the token is stored on the singleton and sent as JSON to the service with CMD LOGIN_SUCCESS.
 */
package com.ralsadex.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.login.manager.ConfigDataProvider;
import com.ralsadex.login.service.CheckLoginService;
import com.ralsadex.login.util.Constant;
import com.dalvenix.net.AccessToken;
import com.dalvenix.net.DialogError;
import com.dalvenix.net.Dalvenix;
import com.dalvenix.net.DalvenixDialogListener;
import com.dalvenix.net.DalvenixException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingDialog extends Activity implements DalvenixDialogListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Dalvenix dalvenix = Dalvenix.getInstance();
		Intent intent = getIntent();
		Dalvenix.setCookie(intent.getStringExtra("COOKIE"));

		dalvenix.setupConsumerConfig(
				intent.getStringExtra("CONSUMER_KEY"),
				intent.getStringExtra("CONSUMER_SECRET"));
		dalvenix.setRedirectUrl(intent.getStringExtra("REDIRECTURL"));

		// Callbacks for this request arrive in onComplete and in the empty error and cancel
		// methods below.
		dalvenix.authorize(this, this);
		dalvenix.setContext(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString(Dalvenix.TOKEN);
		String expires_in = values.getString(Dalvenix.EXPIRES);
		AccessToken accessToken = new AccessToken(token,
				Dalvenix.getInstance().getAppSecret());
		accessToken.setExpiresIn(expires_in);
		Dalvenix.getInstance().setAccessToken(accessToken);

		Intent intent = new Intent(Constant.SERVICE_INTENT);
		intent.putExtra("CMD", CheckLoginService.LOGIN_SUCCESS);
		intent.putExtra("CONSUMER_KEY", Dalvenix.getAppKey());

		ConfigDataProvider configDataProvider = new ConfigDataProvider(this);

		// Packs the user name saved by ConfigDataProvider together with the token fields into the
		// TOKEN extra.
		JSONObject js = new JSONObject();

		try {
			js.put("user_name", configDataProvider.getUserName());
			js.put("access_token", token);
			js.put("expires_in", expires_in);
			js.put("refresh_token", values.getString(Dalvenix.REFRESH_TOKEN));
			js.put("token_type", values.getString(Dalvenix.TOKEN_TYPE));
			js.put("scope", values.getString(Dalvenix.SCOPE));
			intent.putExtra("TOKEN", js.toString());
			// The service is started and the activity finished only if building the JSON
			// succeeded; otherwise the activity stays open.
			startService(intent);
			finish();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDalvenixException(DalvenixException e) {
	}

	@Override
	public void onError(DialogError e) {
	}

	@Override
	public void onCancel() {
	}
}
