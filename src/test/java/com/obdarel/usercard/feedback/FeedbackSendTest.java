/*
 * Drives the feedback flow end to end under Robolectric. openForm walks from the main grid through
 * the terms screen to the form. send fills the form, submits it and returns the upload service
 * intent, which the tests run by hand before checking what lands in the FTP folder and the outbox.
 * A report sent while the server is stopped or Wi-Fi is off goes to a fail list read through
 * FeedbackOutboxBean, and wifiBack replays the connectivity broadcast and runs the resend service.
 * Each service is started from the intent the previous step produced, so the helpers must be
 * called in the order shown.
 */
package com.obdarel.usercard.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.FeedbackFilePath;
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.SHA1Util;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.ralsadex.login.LoginSteps;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.FeedbackFtp;

/** Compose, upload to the feedback FTP server, outbox, send-failed and resend on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {
    /**
     * Reassigned before every test from FeedbackDevice.setUp; used for preferences, system
     * services and FeedbackOutboxBean.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = FeedbackDevice.setUp();
    }

    /** From the app's start: main consent without the tick, the feedback item, its terms (until accepted), the form. */
    static CollectFeedBackInfoActivity openForm() {
        JrdUserCardActivity main = LoginSteps.mainScreen().get();
        GridView grid = main.findViewById(R.id.list);
        // Clicks grid position 3 through the adapter's own view, so the grid's item listener fires
        // as a real tap would; the next started activity is either the terms screen or the form.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // The terms screen appears only while the privacypolicy preference is not 1; ticking the
        // choice box and pressing OK makes the clause screen start the form, and that intent
        // replaces next.
        if (SharedPreferenceUtil.readInt(main, "privacypolicy") != 1) {
            assertEquals(FeedbackClauseActivity.class.getName(), next.getComponent().getClassName());
            FeedbackClauseActivity clause = Robolectric.buildActivity(FeedbackClauseActivity.class, next).setup().get();
            clause.findViewById(R.id.sns_feedback_clause_choice).performClick();
            clause.findViewById(R.id.sns_feedback_clause_ok).performClick();
            next = Shadows.shadowOf(clause).getNextStartedActivity();
        }
        main.onBackPressed();
        // Every path ends with next pointing at the form, so callers get a created, started and
        // resumed CollectFeedBackInfoActivity.
        return Robolectric.buildActivity(CollectFeedBackInfoActivity.class, next).setup().get();
    }

    /**
     * Types the problem and email, presses send and checks that the form finishes itself. The
     * returned intent is the FeedbackUploadService start it queued, and the caller must run it,
     * because Robolectric only records started services.
     */
    private Intent send(CollectFeedBackInfoActivity form, String problem, String email) {
        ((EditText) form.findViewById(R.id.feedback_info_suggest_content)).setText(problem);
        ((EditText) form.findViewById(R.id.feedback_info_email)).setText(email);
        form.findViewById(R.id.feedback_info_send_button).performClick();
        assertTrue(form.isFinishing());
        return FeedbackDevice.nextService(FeedbackUploadService.class);
    }

    @Test
    public void sendKeepsReportInOutboxReopenAndDelete() throws Exception {
        CollectFeedBackInfoActivity form = openForm();
        // Opens the settings screen from the form's menu and ticks its checkbox before sending;
        // with it ticked, the run below ends in the outbox screen.
        Shadows.shadowOf(form).clickMenuItem(R.id.feedback_info_setting);
        FeedbackSettingActivity settings = Robolectric.buildActivity(FeedbackSettingActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.sns_feedback_info_setting_checkbox).performClick();

        Intent upload = send(form, "Camera freezes", "user@example.com");
        // With Wi-Fi on, the extra feedbackupload is 1 and no_network is absent; the offline path
        // in sendOffline gets no_network 1 instead.
        assertEquals(1, upload.getIntExtra("feedbackupload", 0));
        assertFalse(upload.hasExtra("no_network"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification has been posted at this point, because the service has not run yet.
        assertEquals(0, Shadows.shadowOf(nm).size());
        // create followed by startCommand(flags 0, startId 1) runs the upload; the outbox activity
        // it launches is the intent waitForActivity returns.
        Robolectric.buildService(FeedbackUploadService.class, upload).create().startCommand(0, 1);
        Intent outbox = FeedbackDevice.waitForActivity(FeedbackOutboxActivity.class);

        File zip = FeedbackDevice.uploadedZip();
        // The server folder holds exactly the zip and its .done marker, and the marker's text must
        // equal the SHA-1 of the zip.
        assertEquals(2, FeedbackFtp.dir().list().length);
        // Uploaded file names start with the device IMEI followed by an underscore.
        assertTrue(zip.getName().startsWith(FeedbackDevice.IMEI + "_"));
        String done = new String(Files.readAllBytes(new File(zip.getPath().replace(".zip", ".done")).toPath()));
        assertEquals(SHA1Util.getFileSha1(zip.getPath()), done);
        // The report XML inside the zip carries the typed problem and email in the problem_des and
        // email elements.
        String xml = FeedbackDevice.xml(FeedbackDevice.unzip(zip));
        assertTrue(xml, xml.contains("<problem_des>Camera freezes</problem_des>"));
        assertTrue(xml, xml.contains("<email>user@example.com</email>"));

        FeedbackOutboxActivity box = Robolectric.buildActivity(FeedbackOutboxActivity.class, outbox).setup().get();
        ListView list = box.findViewById(R.id.feedback_outbox_list);
        // populateItems lays out the rows so that getChildAt(0) exists; the single row shows the
        // problem text.
        Shadows.shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Camera freezes",
                ((TextView) list.getChildAt(0).findViewById(R.id.feedback_outbox_list_problem)).getText().toString());
        // Tapping a sent report reopens the form with its text filled in.
        Shadows.shadowOf(list).performItemClick(0);
        CollectFeedBackInfoActivity again = Robolectric.buildActivity(CollectFeedBackInfoActivity.class,
                Shadows.shadowOf(box).getNextStartedActivity()).setup().get();
        assertEquals("Camera freezes",
                ((EditText) again.findViewById(R.id.feedback_info_suggest_content)).getText().toString());

        Shadows.shadowOf(again).clickMenuItem(R.id.feedback_info_outbox);
        box = Robolectric.buildActivity(FeedbackOutboxActivity.class,
                Shadows.shadowOf(again).getNextStartedActivity()).setup().get();
        list = box.findViewById(R.id.feedback_outbox_list);
        Shadows.shadowOf(list).populateItems();
        // A long press on the row opens the delete screen; ticking its row and pressing the bin
        // must leave no outbox folders at all.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        FeedbackDeleteOutboxActivity delete = Robolectric.buildActivity(FeedbackDeleteOutboxActivity.class,
                Shadows.shadowOf(box).getNextStartedActivity()).setup().get();
        ListView rows = delete.findViewById(R.id.feedback_delete_outbox_list);
        Shadows.shadowOf(rows).populateItems();
        Shadows.shadowOf(rows).performItemClick(0);
        delete.findViewById(R.id.sns_feedback_delete_outbox_bin).performClick();
        assertEquals(0, new FeedbackOutboxBean(app).getOutboxDirs().size());
    }

    /** Sent without Wi-Fi, a report is kept as failed (its folder named by the second it was made in). */
    private void sendOffline(String problem, int failed) throws Exception {
        // The one-second pause means two calls in a row never share a folder name, so each call
        // adds exactly one failed entry.
        Thread.sleep(1000);
        FeedbackDevice.wifi(false);
        Intent upload = send(openForm(), problem, "");
        // With Wi-Fi off, the send intent carries no_network set to 1.
        assertEquals(1, upload.getIntExtra("no_network", 0));
        Robolectric.buildService(FeedbackUploadService.class, upload).create().startCommand(0, 1);
        // failed is the expected total size of the fail list after this call, counting reports
        // already there; for example it is 2 for the second offline call in the resend test.
        FeedbackDevice.waitUntil("offline report kept as failed",
                () -> new FeedbackOutboxBean(app).getSendfailArray().size() == failed);
    }

    /** Wi-Fi is back: the receiver starts the resend service, which uploads each failed report on its own thread. */
    private void wifiBack() {
        // The broadcast carries the NetworkInfo that FeedbackDevice.wifi(true) returns. Idling the
        // main looper lets the receiver run and queue FeedbackWaitSendService, which is then run
        // by hand.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, FeedbackDevice.wifi(true)));
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(FeedbackWaitSendService.class,
                FeedbackDevice.nextService(FeedbackWaitSendService.class)).create().startCommand(0, 1);
    }

    @Test
    public void refusedOrOfflineSendsAreKeptAsFailedAndResentOnWifi() throws Exception {
        SharedPreferenceUtil.saveInt(app, "savefeedback", 1);
        // With the server stopped, the upload is refused and the service opens
        // FeedbackSendfailResponseDialog instead of the outbox.
        FeedbackFtp.stop();
        Intent upload = send(openForm(), "Battery drains", "");
        // An empty email is passed on as an empty string extra, not dropped.
        assertEquals("", upload.getStringExtra("feedbackEmail"));
        Robolectric.buildService(FeedbackUploadService.class, upload).create().startCommand(0, 1);
        Robolectric.buildActivity(FeedbackSendfailResponseDialog.class,
                FeedbackDevice.waitForActivity(FeedbackSendfailResponseDialog.class)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new FeedbackOutboxBean(app).getSendfailArray().size());
        // Two offline sends bring the fail list to 2 and then to 3.
        sendOffline("No signal", 2);
        sendOffline("Screen flickers", 3);

        // Server still down: every report stays failed for the next time.
        wifiBack();
        // The resend works in the usercenter folder under the app directory. Once no .zip is left
        // there, every attempt has finished, yet all three reports are still listed as failed.
        File work = new File(FeedbackDevice.APP_DIR, "usercenter");
        FeedbackDevice.waitUntil("failed uploads cleaned up", () -> work.list((d, n) -> n.endsWith(".zip")).length == 0);
        assertEquals(3, new FeedbackOutboxBean(app).getSendfailArray().size());

        FeedbackFtp.start();
        wifiBack();
        // Each finished upload leaves one .done file, so three .done files mean all three reports
        // arrived.
        FeedbackDevice.waitUntil("three uploads", () -> FeedbackFtp.dir().list((d, n) -> n.endsWith(".done")).length == 3);
        Set<String> problems = new HashSet<String>();
        for (File zip : FeedbackFtp.dir().listFiles((d, n) -> n.endsWith(".zip"))) {
            String done = new String(Files.readAllBytes(new File(zip.getPath().replace(".zip", ".done")).toPath()));
            assertEquals(SHA1Util.getFileSha1(zip.getPath()), done);
            String xml = FeedbackDevice.xml(FeedbackDevice.unzip(zip));
            // 13 is the length of "<problem_des>", so the substring is the text between the tags;
            // comparing sets ignores the order in which the resend threads finished.
            problems.add(xml.substring(xml.indexOf("<problem_des>") + 13, xml.indexOf("</problem_des>")));
        }
        assertEquals(new HashSet<String>(Arrays.asList("Battery drains", "No signal", "Screen flickers")), problems);
        FeedbackDevice.waitUntil("resent reports left the fail list",
                () -> new FeedbackOutboxBean(app).getSendfailArray().isEmpty());
        // Resent reports leave the fail list, and three entries whose names start with send appear
        // in the phone outbox folder.
        assertEquals(3, new File(FeedbackFilePath.getPhoneOutboxpath()).list((d, n) -> n.startsWith("send")).length);
    }

    @Test
    public void resendKeepsAReportWithoutFeedbackTypeAndGoesOnWithTheOthers() throws Exception {
        sendOffline("No signal", 1);
        sendOffline("Screen flickers", 2);
        File typeless = null;
        // Each fail-list entry is a folder path holding the report's .xml; only the No signal
        // report has its feedback_type element removed on disk.
        for (String dir : new FeedbackOutboxBean(app).getSendfailArray()) {
            File xml = new File(dir).listFiles((d, n) -> n.endsWith(".xml"))[0];
            String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
            if (text.contains("No signal")) {
                typeless = xml;
                Files.write(xml.toPath(), text.replace("<feedback_type>1</feedback_type>", "").getBytes("UTF-8"));
            }
        }

        wifiBack();
        FeedbackDevice.waitUntil("the other report resent",
                () -> new FeedbackOutboxBean(app).getSendfailArray().size() == 1);
        // The upload that did happen is Screen flickers, and the edited file is still on disk with
        // its problem text.
        String xml = FeedbackDevice.xml(FeedbackDevice.unzip(FeedbackDevice.uploadedZip()));
        assertTrue(xml, xml.contains("<problem_des>Screen flickers</problem_des>"));
        String kept = new String(Files.readAllBytes(typeless.toPath()), "UTF-8");
        assertTrue(kept, kept.contains("<problem_des>No signal</problem_des>"));
    }
}
