/*
 * Shows one alert dialog whose title, message and button depend on the integer "resultinfo" extra,
 * covering profile-update and password-change outcomes. onCreate reads that code from the
 * launching intent, along with the nickinfo, birthinfo, genderinfo and mailboxinfo strings and the
 * fromFinish and isVip flags, and then calls creatDialog. For profile-update results, the OK
 * button closes this activity and opens JrdUserCardActivity, or AccountManagementActivity after a
 * failure, passing the same values on as extras. For password results, OK only closes the
 * activity. Cancelling the dialog always closes it.
 */
package com.obdarel.usercard.accountmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;

/** 
 * 成功、失败提示信息对话框
 */
public class AccountManagementDialogActivity extends Activity {
	private static final String TAG = "AccountManagementDialogActivity";

	/**
	 * These are the accepted values of the "resultinfo" extra. Any other value, including the
	 * default 0, matches no case in creatDialog and shows a dialog with no title, message or
	 * button.
	 */
	private static final int UPDATE_USER_INFO_FAILED = 11; // 更新资料失败
	private static final int UPDATE_USER_INFO_SUCC_COMPLETE = 17; // 更新资料成功
	private static final int UPDATE_USER_INFO_SUCC_NO_COMPLETE = 16; // 更新资料成功，但个人信息不完整
	private static final int CHANGE_PASSWORD_SUCCESS = 5; // 修改密码成功
	private static final int CHANGE_PASSWORD_FAILED = 6; // 修改密码失败

	/**
	 * This holds the code read in onCreate. creatDialog receives it as a parameter rather than
	 * reading this field.
	 */
	private int resultinfo;// 用于判断提示框状态
	/**
	 * These profile strings are taken from the launching intent and forwarded unchanged in the
	 * next screen's intent.
	 */
	private String nickinfo;
	private String birthinfo;
	private String genderinfo;
	private String mailboxinfo;
	/**
	 * This is only forwarded in the incomplete-profile case; the other update cases always send
	 * true.
	 */
	private boolean fromFinish;
	private boolean isVip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This removes the title bar. It must run before any content is attached to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		resultinfo = intent.getIntExtra("resultinfo", 0);
		if (resultinfo == CHANGE_PASSWORD_SUCCESS && resultinfo == CHANGE_PASSWORD_FAILED) {

		} else {
			// These extras may be absent, in which case the strings stay null and the flags false;
			// they are still forwarded as extras.
			fromFinish = intent.getBooleanExtra("fromFinish", false);
			nickinfo = intent.getStringExtra("nickinfo");
			birthinfo = intent.getStringExtra("birthinfo");
			genderinfo = intent.getStringExtra("genderinfo");
			mailboxinfo = intent.getStringExtra("mailboxinfo");
			isVip = intent.getBooleanExtra("isVip", false);
		}
		creatDialog(resultinfo);
	}

	/**
	 * This builds and shows the dialog for the given code. Each positive button closes this
	 * activity, so the dialog and its host disappear together.
	 */
	public void creatDialog(int resultinfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ecard_dialog);
		switch (resultinfo) {
		case UPDATE_USER_INFO_SUCC_COMPLETE:
			builder.setTitle(getText(R.string.sns_accountmanagement_account_dialog_success_tip));
			builder.setMessage(getText(R.string.sns_accountmanagement_account_dialog_success));
			builder.setPositiveButton(getText(R.string.sns_common_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// finish() only schedules the close. The lines after it still run and launch
					// the next screen from this activity.
					finish();
					Intent comIntent = new Intent();
					comIntent.setClass(AccountManagementDialogActivity.this, JrdUserCardActivity.class);
					// fromFinish is forced to true here, whatever value this activity received.
					comIntent.putExtra("fromFinish", true);
					comIntent.putExtra("nickinfo", nickinfo);
					comIntent.putExtra("birthinfo", birthinfo);
					comIntent.putExtra("genderinfo", genderinfo);
					comIntent.putExtra("mailboxinfo", mailboxinfo);
					comIntent.putExtra("isVip", isVip);
					startActivity(comIntent);

				}
			});
			break;
		case UPDATE_USER_INFO_SUCC_NO_COMPLETE:
			builder.setTitle(getText(R.string.sns_common_info));
			builder.setMessage(getText(R.string.sns_accountmanagement_account_dialog_need_more_info));

			builder.setPositiveButton(getText(R.string.sns_common_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					Intent nocomintent = new Intent();
					nocomintent.setClass(AccountManagementDialogActivity.this, JrdUserCardActivity.class);
					// Unlike the complete case, this passes on the received fromFinish value. For
					// example, a missing extra gives false.
					nocomintent.putExtra("fromFinish", fromFinish);
					nocomintent.putExtra("nickinfo", nickinfo);
					nocomintent.putExtra("birthinfo", birthinfo);
					nocomintent.putExtra("genderinfo", genderinfo);
					nocomintent.putExtra("mailboxinfo", mailboxinfo);
					nocomintent.putExtra("isVip", isVip);
					startActivity(nocomintent);
				}
			});
			break;
		case UPDATE_USER_INFO_FAILED:
			builder.setTitle(getText(R.string.sns_common_info));
			builder.setMessage(getText(R.string.accountmanagement_account_dialog_updateinfofailed));
			builder.setPositiveButton(getText(R.string.sns_common_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					Intent comIntent = new Intent();
					// A failed update goes back to the account management screen rather than the
					// user card.
					comIntent.setClass(AccountManagementDialogActivity.this, AccountManagementActivity.class);
					comIntent.putExtra("fromFinish", true);
					comIntent.putExtra("nickinfo", nickinfo);
					comIntent.putExtra("birthinfo", birthinfo);
					comIntent.putExtra("genderinfo", genderinfo);
					comIntent.putExtra("mailboxinfo", mailboxinfo);
					comIntent.putExtra("isVip", isVip);
					startActivity(comIntent);
				}
			});
			break;
		case CHANGE_PASSWORD_SUCCESS:
			builder.setTitle(getText(R.string.sns_accountmanagement_account_dialog_success_tip));
			builder.setMessage(getText(R.string.accountmanagement_account_dialog_changesuccess_v2));
			builder.setPositiveButton(getText(R.string.sns_common_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			break;
		case CHANGE_PASSWORD_FAILED:
			builder.setTitle(getText(R.string.sns_common_info));
			builder.setMessage(getText(R.string.accountmanagement_account_dialog_changefailed));
			builder.setPositiveButton(getText(R.string.sns_common_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			break;
		}
		// Without this listener, dismissing the dialog with back or an outside touch would leave
		// this activity open with nothing shown.
		AlertDialog alertdialog = builder.create();
		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alertdialog.show();
	}

}
