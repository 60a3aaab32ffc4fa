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
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.SHA1Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.FeedbackFtp;

/** Issue 10: compose, upload to the feedback FTP server, outbox, send-failed and resend on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = FeedbackDevice.setUp();
    }

    /** From the app's start: main consent without the tick, the feedback item, its terms, the form. */
    static CollectFeedBackInfoActivity openForm() {
        JrdUserCardActivity main = Robolectric.buildActivity(JrdUserCardActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.sns_feedback_clause_ok).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.list);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        Intent terms = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackClauseActivity.class.getName(), terms.getComponent().getClassName());
        FeedbackClauseActivity clause = Robolectric.buildActivity(FeedbackClauseActivity.class, terms).setup().get();
        clause.findViewById(R.id.sns_feedback_clause_choice).performClick();
        clause.findViewById(R.id.sns_feedback_clause_ok).performClick();
        main.onBackPressed();
        return Robolectric.buildActivity(CollectFeedBackInfoActivity.class,
                Shadows.shadowOf(clause).getNextStartedActivity()).setup().get();
    }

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
        Shadows.shadowOf(form).clickMenuItem(R.id.feedback_info_setting);
        FeedbackSettingActivity settings = Robolectric.buildActivity(FeedbackSettingActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.sns_feedback_info_setting_checkbox).performClick();

        Intent upload = send(form, "Camera freezes", "user@example.com");
        assertEquals(1, upload.getIntExtra("feedbackupload", 0));
        assertFalse(upload.hasExtra("no_network"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, Shadows.shadowOf(nm).size());
        Robolectric.buildService(FeedbackUploadService.class, upload).create().startCommand(0, 1);
        Intent outbox = FeedbackDevice.waitForActivity(FeedbackOutboxActivity.class);

        File zip = FeedbackDevice.uploadedZip();
        assertEquals(2, FeedbackFtp.dir().list().length);
        assertTrue(zip.getName().startsWith(FeedbackDevice.IMEI + "_"));
        String done = new String(Files.readAllBytes(new File(zip.getPath().replace(".zip", ".done")).toPath()));
        assertEquals(SHA1Util.getFileSha1(zip.getPath()), done);
        String xml = FeedbackDevice.xml(FeedbackDevice.unzip(zip));
        assertTrue(xml, xml.contains("<problem_des>Camera freezes</problem_des>"));
        assertTrue(xml, xml.contains("<email>user@example.com</email>"));

        FeedbackOutboxActivity box = Robolectric.buildActivity(FeedbackOutboxActivity.class, outbox).setup().get();
        ListView list = box.findViewById(R.id.feedback_outbox_list);
        Shadows.shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Camera freezes",
                ((TextView) list.getChildAt(0).findViewById(R.id.feedback_outbox_list_problem)).getText().toString());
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
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        FeedbackDeleteOutboxActivity delete = Robolectric.buildActivity(FeedbackDeleteOutboxActivity.class,
                Shadows.shadowOf(box).getNextStartedActivity()).setup().get();
        ListView rows = delete.findViewById(R.id.feedback_delete_outbox_list);
        Shadows.shadowOf(rows).populateItems();
        Shadows.shadowOf(rows).performItemClick(0);
        delete.findViewById(R.id.sns_feedback_delete_outbox_bin).performClick();
        assertEquals(0, new FeedbackOutboxBean(app).getOutboxCount().size());
    }

    @Test
    public void offlineSendIsKeptAsFailed() throws Exception {
        CollectFeedBackInfoActivity form = openForm();
        FeedbackDevice.wifi(false);
        Intent upload = send(form, "No signal", "");
        assertEquals(1, upload.getIntExtra("no_network", 0));
        Robolectric.buildService(FeedbackUploadService.class, upload).create().startCommand(0, 1);
        FeedbackDevice.waitUntil("offline report kept as failed",
                () -> new FeedbackOutboxBean(app).getSendfailArray().size() == 1);
        assertEquals(0, FeedbackFtp.dir().list().length);
    }

    @Test
    public void refusedSendAsksKeepsAsFailedAndResendsOnWifi() throws Exception {
        FeedbackFtp.stop();
        Intent upload = send(openForm(), "Battery drains", "");
        assertEquals("", upload.getStringExtra("feedbackEmail"));
        Robolectric.buildService(FeedbackUploadService.class, upload).create().startCommand(0, 1);
        Robolectric.buildActivity(FeedbackSendfailResponseDialog.class,
                FeedbackDevice.waitForActivity(FeedbackSendfailResponseDialog.class)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new FeedbackOutboxBean(app).getSendfailArray().size());

        FeedbackFtp.start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, FeedbackDevice.wifi(true)));
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(FeedbackWaitSendService.class,
                FeedbackDevice.nextService(FeedbackWaitSendService.class)).create().startCommand(0, 1);
        File zip = FeedbackDevice.uploadedZip();
        assertTrue(FeedbackDevice.xml(FeedbackDevice.unzip(zip)).contains("<problem_des>Battery drains</problem_des>"));
        FeedbackDevice.waitUntil("resent report left the fail list",
                () -> new FeedbackOutboxBean(app).getSendfailArray().isEmpty());
    }
}
