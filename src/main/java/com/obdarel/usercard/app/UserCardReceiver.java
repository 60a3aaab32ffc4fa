/*
 * Handles two broadcasts. On boot completion it starts ECardInformService with
 * EcardUtil.KEYFROMBOOT set to true. On the token action it opens ThirdLoginActivity.
 */
package com.obdarel.usercard.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdarel.usercard.ecard.ECardInformService;
import com.obdarel.usercard.ecard.EcardUtil;

public class UserCardReceiver extends BroadcastReceiver {
	
	private static final String TOKEN_ACTION = "com.obdarel.usercard.sendtoken";
	private Activity activity;
	private String TAG = "UserCardReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, ECardInformService.class).putExtra(EcardUtil.KEYFROMBOOT, true));
		}
		// The two checks are independent ifs, so every intent is tested against both actions.
		if (intent.getAction().equals(TOKEN_ACTION)) {
			// 收到令牌广播后打开第三方登录页面
			Intent i = new Intent();
			i.setClass(context, ThirdLoginActivity.class);
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

}
