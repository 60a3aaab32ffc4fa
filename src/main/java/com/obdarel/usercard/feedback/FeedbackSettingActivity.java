/*
 * Shows a settings screen with one checkbox that saves its state at once as an int under
 * "savefeedback": 1 when checked, 2 when not. The action bar's home control is set up one of two
 * ways, chosen by collectutils.isGlobalVersion() and the API level. Pressing it returns to
 * CollectFeedBackInfoActivity. The upload service reads the same key and keeps sent reports only
 * when it holds 1.
 */
package com.obdarel.usercard.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.SharedPreferenceUtil;

public class FeedbackSettingActivity extends Activity {
    private static final String SAVE_FEEDBACK = "savefeedback";
    /**
     * These are the values written under SAVE_FEEDBACK. The box starts checked only when the
     * stored int is 1, so any other stored value shows as unchecked.
     */
    private static final int SAVE_FEEDBACK_CHECKED = 1;
    private static final int SAVE_FEEDBACK_NO_CHECKED = 2;
    private static final String STORAGE_LOCATION = "storagelocation";
    private static final int SDCARD_STORAGE = 1;
    private static final int PHONE_STORAGE = 0;
    private static final int SDCARD_STORAGE_VALUE = 1;
    private static final int PHONE_STORAGE_VALUE = 2;
    private String[] locationarray;
    private CheckBox saveFeedback;
    private AlertDialog locationdialog;
    private int storageflag;
    private CollectFeedbackUtils collectutils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        collectutils = new CollectFeedbackUtils(this);
        if (collectutils.isGlobalVersion()) {
            // On API level 21 exactly, the standard up arrow is shown without the home icon. On
            // any other level the back drawable becomes the logo, and the home button is made
            // clickable so it sends android.R.id.home.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            } else {
                actionBar.setLogo(R.drawable.sns_feedback_back);
                actionBar.setHomeButtonEnabled(true);
            }

        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar.setTitle(R.string.sns_feedback_outbox_setting);
        setContentView(R.layout.feedback_info_setting);
        saveFeedback = (CheckBox) findViewById(R.id.sns_feedback_info_setting_checkbox);
        if (SharedPreferenceUtil.readInt(this, SAVE_FEEDBACK) == SAVE_FEEDBACK_CHECKED) {
            saveFeedback.setChecked(true);
        } else {
            saveFeedback.setChecked(false);
        }
        // The listener is attached only after the first setChecked, so loading the stored state
        // does not write it back. Each later toggle saves 1 or 2 at once.
        saveFeedback
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            SharedPreferenceUtil.saveInt(
                                    FeedbackSettingActivity.this, SAVE_FEEDBACK,
                                    SAVE_FEEDBACK_CHECKED);
                        } else {
                            SharedPreferenceUtil
                                    .saveInt(FeedbackSettingActivity.this,
                                            SAVE_FEEDBACK,
                                            SAVE_FEEDBACK_NO_CHECKED);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled, but true is returned for every item, so no item falls
        // through to default handling.
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent(this, CollectFeedBackInfoActivity.class);
            // With CLEAR_TOP, if CollectFeedBackInfoActivity is already in the task, the
            // activities above it are finished rather than a new copy being stacked on top.
            // finish() then closes this screen too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        }
        return true;
    }
}
