/*
 * Shows a dialog with a fixed progress layout, whose text is chosen by the code: 0 for downloading
 * and 1 for updating.
 */
package com.obdarel.usercard.accountmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obdarel.usercard.R;

/** 
 * 通用Loading对话框
 */ 
public class ProgressLoading extends Dialog {

	public ProgressLoading(Context context, int code) {
		super(context,R.style.bklistDialog);
		// The context must be an Activity; any other Context makes this cast throw.
		setOwnerActivity((Activity)context);
		setContentView(R.layout.accountmanagement_progress_dialog);
		
		TextView showText = (TextView)findViewById(R.id.showText);
		// Any other code leaves the layout's own text unchanged.
		switch (code) {
		case 0:
			showText.setText(R.string.sns_downloading_info);
			break;
		case 1:
			showText.setText(R.string.sns_updating_info);
			break;
		}
	}
	
	
}
