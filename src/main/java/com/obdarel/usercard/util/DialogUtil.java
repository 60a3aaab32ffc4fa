/*
 * Builds and shows dialogs from the shared usercard_dialog layout, filling its title, message and
 * buttons from string resource ids. The yes/no form uses dialog_button1 and dialog_button3, and
 * the simple form uses only dialog_button2 with an OK label. Buttons a method does not touch keep
 * whatever visibility the layout gives them. Each method must create the AlertDialog before wiring
 * the buttons, because the click handlers close over it to dismiss it.
 */
package com.obdarel.usercard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdarel.usercard.R;

public class DialogUtil {
	
	/**
	 * title, message, yesText and noText are resource ids resolved through activity.getText. A
	 * null listener makes its button only close the dialog. A non-null listener is called after
	 * the dialog is dismissed, so it runs with the dialog already gone and may open another.
	 */
	public static void showYesNoDialog(final Activity activity, int title, int message,
            int yesText, int noText, final View.OnClickListener yesListener ,final View.OnClickListener noListener){

		// Create a LayoutInflater
        LayoutInflater factory = activity.getLayoutInflater();

        // Inflate dialog view
        final View dialogView = factory.inflate(R.layout.usercard_dialog, null);
		
		// Init dialog builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set view to dialog
        builder.setView(dialogView);
        
        // Init dialog title
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.alertTitle);
        dialogTitle.setText(activity.getText(title));

        // Init dialog message (content)
        TextView messageDialog = (TextView) dialogView.findViewById(R.id.message);
        messageDialog.setText(activity.getText(message));
        
        // Init dialog button1
        Button dialogButton1 = (Button) dialogView.findViewById(R.id.dialog_button1);
        dialogButton1.setText(activity.getText(yesText));
        dialogButton1.setVisibility(Button.VISIBLE);
       
        
        

        // Created here, before the listeners are set, so the anonymous handlers below can capture
        // the final reference.
        final AlertDialog alertDialog = builder.create();
        
        if(yesListener == null){
	        dialogButton1.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                // Guarded by isShowing, so a second tap after the dialog has closed does
	                // nothing.
	                if (alertDialog != null && alertDialog.isShowing() == true) {
	                	alertDialog.dismiss();
	                }
	            }
	        });
        }else{
        	dialogButton1.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                alertDialog.dismiss();
	                yesListener.onClick(v);
	            }
	        });
        }
        
      // Init dialog button3
        Button dialogButton3 = (Button) dialogView.findViewById(R.id.dialog_button3);
        dialogButton3.setText(activity.getText(noText));
        dialogButton3.setVisibility(Button.VISIBLE);

        if(noListener == null){
        	dialogButton3.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (alertDialog != null && alertDialog.isShowing() == true) {
	                	alertDialog.dismiss();
	                }
	            }
	        });
        }else{
            dialogButton3.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                alertDialog.dismiss();
	                noListener.onClick(v);
	            }
	        });
        }
        // Shown only after every button is wired, so no tap can reach an unset handler.
        alertDialog.show();
	}
	
	/**
	 * Single-button dialog: the OK button, labeled from R.string.sns_common_OK, only dismisses it,
	 * and no callback is reported to the caller.
	 */
	public static void showSimpleDialog(final Activity activity, int title, int message) {
	    // Create a LayoutInflater
        LayoutInflater factory = activity.getLayoutInflater();

        // Inflate dialog view
        final View dialogView = factory.inflate(R.layout.usercard_dialog, null);
		
		// Init dialog builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set view to dialog
        builder.setView(dialogView);
        
        // Init dialog title
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.alertTitle);
        dialogTitle.setText(activity.getText(title));

        // Init dialog message (content)
        TextView messageDialog = (TextView) dialogView.findViewById(R.id.message);
        messageDialog.setText(activity.getText(message));
        
        // Init dialog button
        Button dialogOkBtn = (Button) dialogView.findViewById(R.id.dialog_button2);
        dialogOkBtn.setText(activity.getText(R.string.sns_common_OK));
        dialogOkBtn.setVisibility(Button.VISIBLE);

        final AlertDialog alertDialog = builder.create();

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing() == true) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
	}
}
