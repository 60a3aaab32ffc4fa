package com.obdarel.usercard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdarel.usercard.R;

public class DialogUtil {
	
	public static void showYesNoDialog(final Activity activity, int tile, int message,
            int tile1, int tile3, final View.OnClickListener yesListener ,final View.OnClickListener noListener){

		// Create a LayoutInflater
        LayoutInflater factory = activity.getLayoutInflater();

        // Inflate dialog view
        final View dialogView = factory.inflate(R.layout.usercard_dialog, null);
		
		// Init dialog builder
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        // Set view to dialog
        dialog.setView(dialogView);
        
        // Init dialog title
        TextView title = (TextView) dialogView.findViewById(R.id.alertTitle);
        title.setText(activity.getText(tile));

        // Init dialog message (content)
        TextView messageDialog = (TextView) dialogView.findViewById(R.id.message);
        messageDialog.setText(activity.getText(message));
        
        // Init dialog button1
        Button dialogButton1 = (Button) dialogView.findViewById(R.id.dialog_button1);
        dialogButton1.setText(activity.getText(tile1));
        dialogButton1.setVisibility(Button.VISIBLE);
       
        
        

        final AlertDialog dialog2 = dialog.create();
        
        if(yesListener == null){
	        dialogButton1.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                if (dialog2 != null && dialog2.isShowing() == true) {
	                	dialog2.dismiss();
	                }
	            }
	        });
        }else{
        	dialogButton1.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                dialog2.dismiss();
	                yesListener.onClick(v);
	            }
	        });
        }
        
      // Init dialog button3
        Button dialogButton3 = (Button) dialogView.findViewById(R.id.dialog_button3);
        dialogButton3.setText(activity.getText(tile3));
        dialogButton3.setVisibility(Button.VISIBLE);

        if(noListener == null){
        	dialogButton3.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (dialog2 != null && dialog2.isShowing() == true) {
	                	dialog2.dismiss();
	                }
	            }
	        });
        }else{
            dialogButton3.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                dialog2.dismiss();
	                noListener.onClick(v);
	            }
	        });
        }
        dialog2.show();
	}
	
	public static void showSimpleDialog(final Activity activity, int title, int message) {
	    // Create a LayoutInflater
        LayoutInflater factory = activity.getLayoutInflater();

        // Inflate dialog view
        final View dialogView = factory.inflate(R.layout.usercard_dialog, null);
		
		// Init dialog builder
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        // Set view to dialog
        dialog.setView(dialogView);
        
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

        final AlertDialog dialog2 = dialog.create();

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog2 != null && dialog2.isShowing() == true) {
                    dialog2.dismiss();
                }
            }
        });
        dialog2.show();
	}
}
