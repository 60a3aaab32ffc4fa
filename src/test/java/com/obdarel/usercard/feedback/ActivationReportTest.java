/*
 * Checks the one-time activation report. Launching the main screen starts
 * FeedbackInformationService, and the test runs that service until it calls stopSelf, then
 * inspects what ActivationServer recorded in REPORTS. setUp fixes the IMEI and a GSM cell (lac
 * 4660, cid 22136) so report fields can be compared exactly. ConnectivityIntentReceiver reads the
 * same sent flag: once it is set, a network change no longer starts the service.
 */
package com.obdarel.usercard.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.app.ConnectivityIntentReceiver;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.ActivationServer;

/** The one-time activation report the main screen starts, against the stand-in activation server. */
@RunWith(RobolectricTestRunner.class)
public class ActivationReportTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ActivationServer.start();
        // REPORTS is static and survives between tests; without clearing it, counts would include
        // earlier reports.
        ActivationServer.REPORTS.clear();
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.saveInt(app, "privacypolicy", 1);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4660, 22136);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
    }

    /** Launches the app to its main screen and runs the service it started, until it stops itself. */
    private void launchAndRunService() throws InterruptedException {
        Robolectric.buildActivity(JrdUserCardActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowLooper.idleMainLooper();
        // The main screen is expected to start the service on every launch, even when nothing will
        // be sent.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(FeedbackInformationService.class.getName(), started.getComponent().getClassName());
        FeedbackInformationService service = Robolectric.buildService(FeedbackInformationService.class, started)
                .create().startCommand(0, 1).get();
        // The service works in the background; this polls up to 200 × 50 ms = 10 s for stopSelf.
        for (int i = 0; i < 200 && !Shadows.shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void twoLaunchesSendExactlyOneValidReport() throws Exception {
        launchAndRunService();
        // A second launch still starts the service, but only one report may reach the server.
        launchAndRunService();
        assertEquals(1, ActivationServer.REPORTS.size());
        Map<String, String> report = ActivationServer.REPORTS.get(0);
        // Fields as the server parsed them: feedback type 2, crash_type count, and the cell set in
        // setUp.
        assertEquals("true", report.get("vk_ok"));
        assertEquals("356938035643809", report.get("imei"));
        assertEquals("2", report.get("feedback_type"));
        assertEquals("count", report.get("crash_type"));
        assertEquals("22136", report.get("cellid"));
        assertEquals("4660", report.get("lac"));
        assertTrue(new ConnectivityIntentReceiver().isWatchdogSent(app));
        // Once sent, a network change no longer starts the service
        new ConnectivityIntentReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        // No active network: the service stops without sending and the sent flag stays false.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launchAndRunService();
        assertEquals(0, ActivationServer.REPORTS.size());
        assertTrue(!new ConnectivityIntentReceiver().isWatchdogSent(app));
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void globalBuildSendsNothing() throws Exception {
        launchAndRunService();
        new ConnectivityIntentReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        assertEquals(0, ActivationServer.REPORTS.size());
    }
}
