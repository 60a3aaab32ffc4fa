/*
 * Shows a dialog after a feedback report failed to send and lets the user keep it in the outbox as
 * failed. The report's XML name, message and email arrive as intent extras. Checking the box
 * stores 1 under "nosendfailremind". Confirming replaces the outbox directory's XML with a newly
 * generated one and renames the directory with a "fail" prefix, which the outbox screen checks
 * when a row is tapped. Any dismissal or cancel finishes the activity.
 */
package com.obdarel.usercard.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FeedbackFilePath;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.io.File;

public class FeedbackSendfailResponseDialog extends Activity {
	private CollectFeedbackUtils utils;
	private String xmlfilename;
	private String feedmessage;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// All three extras must be present; a missing one makes toString throw.
		if (intent != null) {
			xmlfilename = intent.getStringExtra("xmlfilename").toString();
			feedmessage = intent.getStringExtra("feedmessage").toString();
			email = intent.getStringExtra("feedbackEmail").toString();
		}
		utils = new CollectFeedbackUtils(this);
		LinearLayout noserverdialoglayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.feedback_server_dialog, null);
		CheckBox reminder = (CheckBox) noserverdialoglayout
				.findViewById(R.id.sns_server_dialog_check);
		reminder.setTextColor(Color.BLACK);

		reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking does not reset the stored value, so once saved it stays 1.
				if (isChecked) {
					SharedPreferenceUtil.saveInt(
							FeedbackSendfailResponseDialog.this,
							"nosendfailremind", 1);
				}

			}
		});
		String dialog_title = null;
		if (utils.isGlobalVersion()) {
			dialog_title = this.getResources().getText(R.string.sns_feedback_notification).toString();
		} else {
			dialog_title = this.getResources().getText(R.string.sns_feedback_info_noserverconnect).toString();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.ecard_dialog);

		alert.setTitle(dialog_title).setView(noserverdialoglayout);

		alert.setPositiveButton(
				this.getResources()
						.getString(R.string.sns_feedback_info_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String outboxxmlpath = FeedbackFilePath
								.getOutBoxPath(FeedbackSendfailResponseDialog.this);
						// getXml returns "" rather than null when no XML exists, and deleting
						// File("") removes nothing.
						String xmlpath = getXml(outboxxmlpath);
						if (xmlpath != null) {
							File xmlfile = new File(xmlpath);
							xmlfile.delete();
						}
						// The new XML takes the directory's old place, named after the xmlfilename
						// extra.
						boolean xmlsuccess = utils.sendfailgenerateDeviceInfoXml(
								FeedbackFilePath.getOutBoxPath(FeedbackSendfailResponseDialog.this)
										+ "/" + xmlfilename + ".xml","0",
										"0",feedmessage.toString(),
										email.toString(),CollectFeedbackUtils.FEEDBACK_FLAG);  
						// The button press also dismisses the dialog, so after the toast the
						// dismiss listener finishes the activity and the directory keeps its name.
						if (xmlsuccess == false) {
							Toast.makeText(getApplicationContext(),
									getResources()
											.getText(R.string.sns_feedback_info_network).toString(),
									Toast.LENGTH_SHORT).show();
						} else {
							// Mark the outbox directory as failed by giving it a "fail" prefix
							File outboxfile = new File(outboxxmlpath);
							// An 18-character name has its first four characters replaced by
							// "fail" (keeping 18 characters); any other name gets "fail"
							// prepended, so "report" becomes "failreport". The target folder comes
							// from getOutboxPath, a different method from getOutBoxPath.
							if (outboxfile.getName().length() == 18) {
								File renamefile = new File(
										FeedbackFilePath.
										getOutBoxPath(FeedbackSendfailResponseDialog.this));
								renamefile
										.renameTo(new File(
												FeedbackFilePath.
												getOutboxPath(FeedbackSendfailResponseDialog.this)
														+ File.separator
														+ "fail"
														+ renamefile.getName()
																.substring(4)));
							} else {
								File renamefile = new File(
										FeedbackFilePath.
										getOutBoxPath(FeedbackSendfailResponseDialog.this));
								renamefile
										.renameTo(new File(
												FeedbackFilePath.
												getOutboxPath(FeedbackSendfailResponseDialog.this)
														+ File.separator
														+ "fail"
														+ renamefile.getName()));
							}
							// Cleared because the directory this shared path named has just been
							// renamed.
							FeedbackFilePath.commonoutboxpath = "";
							FeedbackSendfailResponseDialog.this.finish();
						}
					}
				});
		AlertDialog alertdialog = alert.create();
		// Dismissal covers button presses, and cancel covers back and outside touches; both end
		// the activity so it never lingers without its dialog.
		alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				FeedbackSendfailResponseDialog.this.finish();
				
			}
		});

		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				FeedbackSendfailResponseDialog.this.finish();
			}
		});
		alertdialog.show();

	}

	/**
	 * Returns the first entry, in listFiles order, whose path ends in "xml", or "" when the folder
	 * cannot be listed or has none.
	 */
	public String getXml(String dirpath) {
		String strReturn = "";
		File file = new File(dirpath);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String strPath = files[i].getPath();
				if (strPath.substring(strPath.length() - 3, strPath.length())
						.equals("xml")) {
					strReturn = strPath;
					break;
				}
			}

		} else {
			return "";
		}
		return strReturn;
	}

}
