/*
 * Drives the device-info screen the way a user reaches it. setUp marks consent given and sets an
 * IMEI. open() launches the main screen, taps its second grid item and builds whatever activity
 * that tap asked for. Each test then reads the screen's TextViews. Hardware, system properties and
 * the Bluetooth address are set before open(), because the screen reads them when it is built.
 */
package com.obdarel.usercard.deviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.TextView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** Device info in the global build, opened from the main grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class DeviceInfoActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // A privacypolicy of 1 is the value saved once the terms are accepted, so the app starts
        // as if consent were already given.
        SharedPreferenceUtil.saveInt(app, "privacypolicy", 1);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    /** Opens the main screen, taps the Device info item and starts the screen it asks for. */
    private static DeviceInfoActivity open() {
        JrdUserCardActivity main = Robolectric.buildActivity(JrdUserCardActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Runs work posted during setup before the grid is used.
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.list);
        // Position 1 is the second item; the click goes through the grid's item listener as a tap
        // would, with a view taken from the adapter.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The intent the main screen passed to startActivity; building from it keeps its extras.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    private static String text(DeviceInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceImeiAndNaWhereThePhoneHasNoData() {
        DeviceInfoActivity a = open();
        // Each value is shown after a leading space, and fields the phone has no data for show NA.
        assertEquals(" 356938035643809", text(a, R.id.info_imei));
        assertEquals(" NA", text(a, R.id.info_pts));
        assertEquals(" NA", text(a, R.id.info_pth));
        assertEquals(" NA", text(a, R.id.info_bsn));
        assertEquals(" NA", text(a, R.id.info_bt));
        assertEquals(" NA", text(a, R.id.info_wifi));

        // Up must start the main screen with CLEAR_TOP set and finish this screen.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(JrdUserCardActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void qualcommHardwareReadsSystemProperties() {
        ShadowBuild.setHardware("qcom");
        // Properties read on qcom hardware; the bsn value -bad is expected to come out as NA.
        ShadowSystemProperties.override("ro.usercenter.cu", "CU1234");
        ShadowSystemProperties.override("ro.usercenter.pts", "PTS5");
        ShadowSystemProperties.override("ro.usercenter.pth", "PTH7");
        ShadowSystemProperties.override("ro.usercenter.bsn", "-bad");
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        DeviceInfoActivity a = open();
        assertEquals(" CU1234", text(a, R.id.info_cu));
        assertEquals(" PTS5", text(a, R.id.info_pts));
        assertEquals(" PTH7", text(a, R.id.info_pth));
        assertEquals(" NA", text(a, R.id.info_bsn));
        assertEquals(" 00:11:22:33:44:55", text(a, R.id.info_bt));

        // With Bluetooth reported unsupported, a newly opened screen shows NA although the address
        // is still set.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(" NA", text(open(), R.id.info_bt));
    }
}
