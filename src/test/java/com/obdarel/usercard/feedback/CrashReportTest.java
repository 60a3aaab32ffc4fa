/*
 * Follows a crash or ANR broadcast through the app's screens to the upload. The broadcast names a
 * log file, the process and the app version. After the dialogs, FeedbackUploadService is started
 * and run by hand, and the zip that reaches FeedbackFtp's folder is unpacked and checked.
 * FeedbackDevice.setUp gives each test a clean outbox, an empty FTP folder and Wi-Fi up. Without
 * the mcc001 qualifier the crash goes straight to the thank-you dialog; with it a description
 * screen comes first; without consent the terms screen comes first.
 */
package com.obdarel.usercard.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A crash or ANR broadcast becomes a report uploaded to the feedback FTP server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private Application app;
    private File log;

    @Before
    public void setUp() throws Exception {
        app = FeedbackDevice.setUp();
        // Absolute, because the path travels in the broadcast and the app reads the file from it;
        // its text is what uploadedXml looks for.
        log = new File("target/crash/gallery_crash.txt").getAbsoluteFile();
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log)) {
            w.write("FATAL EXCEPTION: main java.lang.NullPointerException");
        }
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).putExtra("error_logFileName", log.getPath())
                .putExtra("process_name", "com.example.gallery").putExtra("app_version", "2.1"));
    }

    /** The thank-you dialog's OK, then the upload service it starts. */
    private void okAndUpload() throws Exception {
        // The crash screen is started from a broadcast receiver, so the test waits for its intent
        // rather than reading one activity's queue.
        Robolectric.buildActivity(FeedbackCrashActivity.class,
                FeedbackDevice.waitForActivity(FeedbackCrashActivity.class)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent upload = FeedbackDevice.nextService(FeedbackUploadService.class);
        // The OK must start the upload service with crashupload set to 2.
        assertEquals(2, upload.getIntExtra("crashupload", 0));
        // Run by hand, because Robolectric only records started services.
        Robolectric.buildService(FeedbackUploadService.class, upload).create().startCommand(0, 1);
    }

    private static String uploadedXml() throws Exception {
        Map<String, String> zip = FeedbackDevice.unzip(FeedbackDevice.uploadedZip());
        // The log travels in the zip under its own file name; on failure the message lists the
        // entry names.
        assertTrue(zip.keySet().toString(), zip.get("gallery_crash.txt").contains("NullPointerException"));
        String xml = FeedbackDevice.xml(zip);
        assertTrue(xml, xml.contains("<feedback_type>0</feedback_type>"));
        assertTrue(xml, xml.contains("<crash_type>com.example.gallery</crash_type>"));
        return xml;
    }

    @Test
    public void chinaCrashDialogThenUpload() throws Exception {
        SharedPreferenceUtil.saveInt(app, "privacypolicy", 1);
        broadcast("com.obdarel.APPLICATION.ERROR");
        okAndUpload();
        // With no description typed, problem_des carries CRASH.
        assertTrue(uploadedXml().contains("<problem_des>CRASH</problem_des>"));
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void globalCrashCancelledOrDescribedThenUpload() throws Exception {
        SharedPreferenceUtil.saveInt(app, "privacypolicy", 1);
        broadcast("com.obdarel.APPLICATION.ERROR");
        FeedbackCrashProblemActivity cancelled = Robolectric.buildActivity(FeedbackCrashProblemActivity.class,
                FeedbackDevice.waitForActivity(FeedbackCrashProblemActivity.class)).setup().get();
        // Cancel ends the flow: no activity, no service and nothing in the outbox.
        cancelled.findViewById(R.id.sns_feedback_crash_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(Shadows.shadowOf(cancelled).getNextStartedActivity());
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        assertTrue(new FeedbackOutboxBean(app).getOutboxDirs().isEmpty());

        broadcast("com.obdarel.APPLICATION.ERROR");
        FeedbackCrashProblemActivity problem = Robolectric.buildActivity(FeedbackCrashProblemActivity.class,
                FeedbackDevice.waitForActivity(FeedbackCrashProblemActivity.class)).setup().get();
        // The title is the crashed process's name from the broadcast.
        assertEquals("com.example.gallery", problem.getActionBar().getTitle().toString());
        ((EditText) problem.findViewById(R.id.sns_feedback_crash_content)).setText("Closed while zooming");
        problem.findViewById(R.id.sns_feedback_crash_ok).performClick();
        okAndUpload();
        String xml = uploadedXml();
        assertTrue(xml, xml.contains("<problem_des>Closed while zooming</problem_des>"));
        assertTrue(xml, xml.contains("<appversion>2.1</appversion>"));
    }

    @Test
    public void withoutWifiKeptAsFailedThenResentOnWifi() throws Exception {
        SharedPreferenceUtil.saveInt(app, "privacypolicy", 1);
        // With Wi-Fi down, the report is not sent and is kept in the send-fail list.
        FeedbackDevice.wifi(false);
        broadcast("com.obdarel.APPLICATION.ERROR");
        okAndUpload();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new FeedbackOutboxBean(app).getSendfailArray().size());

        // A connectivity broadcast carrying connected Wi-Fi starts FeedbackWaitSendService, which
        // resends the failed report.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, FeedbackDevice.wifi(true)));
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(FeedbackWaitSendService.class,
                FeedbackDevice.nextService(FeedbackWaitSendService.class)).create().startCommand(0, 1);
        uploadedXml();
    }

    @Test
    public void anrWithoutConsentOpensTermsFirst() throws Exception {
        // setUp saves no privacypolicy, so the terms screen opens first.
        broadcast("com.obdarel.APPLICATION.ANR");
        FeedbackClauseActivity terms = Robolectric.buildActivity(FeedbackClauseActivity.class,
                FeedbackDevice.waitForActivity(FeedbackClauseActivity.class)).setup().get();
        // Ticking the choice, then OK, saves consent and lets the ANR continue to the crash
        // screen.
        terms.findViewById(R.id.sns_feedback_clause_choice).performClick();
        terms.findViewById(R.id.sns_feedback_clause_ok).performClick();
        Intent crash = FeedbackDevice.waitForActivity(FeedbackCrashActivity.class);
        assertEquals("ANR", crash.getStringExtra("crashoranr"));
        assertEquals(1, SharedPreferenceUtil.readInt(app, "privacypolicy"));
    }
}
