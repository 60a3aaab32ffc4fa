/*
 * Displays a read-only screen of device details. On creation it sets up the action bar's back
 * control and inflates the deviceinfo layout, then fills seven text views from a DeviceInfoXml
 * built on this activity. Tapping the home control returns to JrdUserCardActivity and closes this
 * screen.
 */
package com.obdarel.usercard.deviceInfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.DeviceInfoXml;

public class DeviceInfoActivity extends Activity {

    private TextView mTVCu;
    private TextView mTVImei;
    private TextView mTVPts;
    private TextView mTVPth;
    private TextView mTVBsn;
    private TextView mTVBt;
    private TextView mTVWifi;

    private CollectFeedbackUtils collectutils;
    DeviceInfoXml deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectutils = new CollectFeedbackUtils(this);
        ActionBar actionBar = getActionBar();
        // The global version picks the back control by API level. On exactly Lollipop (API 21) it
        // shows the standard up arrow without the home icon. On any other level it shows the back
        // drawable as the logo and makes the home button clickable instead. Non-global builds just
        // enable the up arrow.
        if (collectutils.isGlobalVersion()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            } else {
                actionBar.setLogo(R.drawable.sns_feedback_back);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(true);
            }
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.deviceinfo);
        // initRes must run after setContentView, because findViewById only finds views in the
        // inflated layout; called earlier, the text views would be null and the setText calls
        // would throw.
        initRes();
    }

    private void initRes() {
        // DeviceInfoXml is created on each initRes call, so the values shown are read when the
        // screen is built and are not refreshed later.
        deviceInfo = new DeviceInfoXml(this);
        getResources().getString(R.string.sns_deviceinfo_cu).toString();
        getResources().getString(R.string.sns_deviceinfo_imei).toString();
        getResources().getString(R.string.sns_deviceinfo_pts).toString();
        getResources().getString(R.string.sns_deviceinfo_pth).toString();
        getResources().getString(R.string.sns_deviceinfo_bsn).toString();
        getResources().getString(R.string.sns_deviceinfo_bt).toString();
        getResources().getString(R.string.sns_deviceinfo_wifi).toString();

        mTVCu = (TextView) findViewById(R.id.info_cu);
        mTVImei = (TextView) findViewById(R.id.info_imei);
        mTVPts = (TextView) findViewById(R.id.info_pts);
        mTVPth = (TextView) findViewById(R.id.info_pth);
        mTVBsn = (TextView) findViewById(R.id.info_bsn);
        mTVBt = (TextView) findViewById(R.id.info_bt);
        mTVWifi = (TextView) findViewById(R.id.info_wifi);

        // Each value is prefixed with a space to separate it from its label; a null value would
        // appear as the text null after the space, by Java string concatenation.
        mTVCu.setText(" " + deviceInfo.getCUValue());
        mTVImei.setText(" " + deviceInfo.getEcardIMEI());
        mTVPts.setText(" " + deviceInfo.getPTSValue());
        mTVPth.setText(" " + deviceInfo.getPTHValue());
        mTVBsn.setText(" " + deviceInfo.getBSNValue());
        mTVBt.setText(" " + deviceInfo.getBTValue());
        mTVWifi.setText(" " + deviceInfo.getWifiValue());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(DeviceInfoActivity.this, JrdUserCardActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing JrdUserCardActivity in the task to
                // the front and removes the activities above it, so repeated back taps do not
                // stack new copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, including home after it has been
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
