/*
 * Runs the e-card flows end to end against WarrantyServer (SOAP) and SignInServer, both started
 * before each test. The flows are registration from the main grid after sign-in, a second phone
 * under an IMEI already known, the hidden EcardTmpActivity entry, the boot-time reminder service
 * and the raw SOAP results. Each test takes a fresh user name and IMEI from System.nanoTime, so
 * records the servers hold from earlier tests do not match. Reminder state lives in preferences
 * (key_last_total_time, key_current_total_time, informedkey), so tests seed those keys and call
 * the service's private inform() directly instead of waiting on its timer.
 */
package com.obdarel.usercard.ecard;

import static com.ralsadex.login.LoginSteps.await;
import static com.ralsadex.login.LoginSteps.awaitToast;
import static com.ralsadex.login.LoginSteps.follow;
import static com.ralsadex.login.LoginSteps.mainScreen;
import static com.ralsadex.login.LoginSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.ralsadex.login.activity.LoadingActivity;
import com.ralsadex.login.activity.LoginActivity;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stub.SignInServer;
import stub.WarrantyServer;

/** The e-card: warranty registration over SOAP, the registered card, the boot-time reminder. */
@RunWith(RobolectricTestRunner.class)
public class EcardTest {
    /**
     * One hour in milliseconds (3,600,000), the unit the uptime preferences are compared in.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private Application app;
    private ShadowApplication shadowApp;
    private String user;

    @Before
    public void setUp() throws Exception {
        WarrantyServer.start();
        SignInServer.start();
        // 1370000 followed by nanoTime mod 10000, e.g. 13700004321; a remainder under 1000 gives a
        // shorter name, e.g. 137000042.
        user = "1370000" + System.nanoTime() % 10000;
        SignInServer.addUser(user, "pw");
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Gives the phone a new IMEI and returns it. */
    private String newImei() {
        // The remainder is below 10^11, so the IMEI stays 15 digits, e.g. 350000000000000 +
        // 12345678901 = 350012345678901.
        String imei = String.valueOf(350000000000000L + System.nanoTime() % 100000000000L);
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
        return imei;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void awaitSuccess(ECardRegisterSuccessActivity card) {
        // Polls until the success layout is visible, which marks that the server's answer has been
        // shown.
        await(() -> card.findViewById(R.id.successtoplayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signedInUserRegistersTheEcardAndSeesTheStoredCardAgain() {
        String imei = newImei();
        JrdUserCardActivity main = mainScreen().get();
        GridView grid = main.findViewById(R.id.list);
        // Position 0 is the e-card item; signed out, it leads through LoadingActivity to
        // LoginActivity.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        signIn(follow(follow(main, LoadingActivity.class), LoginActivity.class), user, "pw");
        ECardRegisterSuccessActivity card = follow(main, ECardRegisterSuccessActivity.class);
        awaitSuccess(card);
        // The server's record for this IMEI: [0] user, [1] registration date, [2] model.
        String[] held = WarrantyServer.card(imei);
        assertEquals(user + "|" + Build.MODEL, held[0] + "|" + held[2]);
        assertEquals(imei, text(card, R.id.register_success_imei));
        assertEquals(Build.MODEL, text(card, R.id.register_success_serial));
        // The screen shows the date the server stored, not one it made up itself.
        assertEquals(held[1], text(card, R.id.register_success_date));
        assertTrue(EcardUtil.isEcardRegisted(app));

        WarrantyServer.stop(); // opened again: the stored card, without the server
        ECardRegisterSuccessActivity again = Robolectric.buildActivity(ECardRegisterSuccessActivity.class).setup().get();
        // A stored card switches the title to the already-registered text; await is needed because
        // the screen fills in after setup.
        await(() -> app.getString(R.string.sns_ecard_register_already_title).equals(text(again, R.id.ecard_register_title_id)));
        assertEquals(imei, text(again, R.id.register_success_imei));
        assertEquals(held[1], text(again, R.id.register_success_date));
    }

    @Test
    public void secondPhoneGetsTheOriginalDateAndNoServerMeansFailure() {
        String imei = newImei();
        EcardUtil.uploadEcardSoap(app, "first-owner", imei, "2023-03-04", "M1"); // the first phone with this IMEI
        SharedPreferenceUtil.saveString(app, "username", user);
        ECardRegisterSuccessActivity card = Robolectric.buildActivity(ECardRegisterSuccessActivity.class).setup().get();
        awaitSuccess(card);
        // The repeated-IMEI path: the screen shows the first owner's date, which uploadEcardSoap
        // saves under KEYORIGINALDATE.
        assertEquals("2023-03-04", text(card, R.id.register_success_date));
        assertTrue(EcardUtil.isEcardRegisted(app));

        SharedPreferenceUtil.saveBoolean(app, "key_ecard_registed", false); // another new phone, server down
        newImei();
        WarrantyServer.stop();
        ECardRegisterSuccessActivity failed = Robolectric.buildActivity(ECardRegisterSuccessActivity.class).setup().get();
        // With the server down the upload fails: a toast appears, the screen finishes and the
        // registered flag stays false.
        awaitToast(failed, R.string.sns_ecard_register_failed_reason);
        assertTrue(failed.isFinishing());
        assertTrue(!EcardUtil.isEcardRegisted(app));
    }

    @Test
    public void hiddenEntryOpensTheEcardThroughLogin() {
        newImei();
        Activity tmp = Robolectric.buildActivity(EcardTmpActivity.class).setup().get();
        // The hidden entry finishes at once, having started LoadingActivity because no one is
        // signed in.
        assertTrue(tmp.isFinishing());
        signIn(follow(follow(tmp, LoadingActivity.class), LoginActivity.class), user, "pw");
        follow(tmp, ECardRegisterSuccessActivity.class);
        // Now signed in, the entry starts the card screen directly, without login.
        Activity signedIn = Robolectric.buildActivity(EcardTmpActivity.class).setup().get();
        assertEquals(ECardRegisterSuccessActivity.class.getName(),
                Shadows.shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    /** The service's next ten-minute tick (a java.util.Timer in real time), run now. */
    private static void tick(ServiceController<ECardInformService> service) throws Exception {
        // inform is private; reflection runs the body the Timer would run, on the test thread, so
        // its effects are visible as soon as it returns.
        Method inform = ECardInformService.class.getDeclaredMethod("inform");
        inform.setAccessible(true);
        inform.invoke(service.get());
    }

    private static ServiceController<ECardInformService> startService(Intent intent) {
        // Flags 0 and startId 1: one ordinary start.
        return Robolectric.buildService(ECardInformService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void bootStartsTheReminderWhichOpensTheRegisterDialog() throws Exception {
        SharedPreferenceUtil.saveLong(app, "key_last_total_time", 2 * HOUR); // uptime of earlier boots
        SharedPreferenceUtil.saveLong(app, "key_current_total_time", 4 * HOUR);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent boot = shadowApp.getNextStartedService();
        assertEquals(ECardInformService.class.getName(), boot.getComponent().getClassName());
        assertTrue(boot.getBooleanExtra(EcardUtil.KEYFROMBOOT, false));

        ServiceController<ECardInformService> service = startService(boot);
        // A start from boot folds this boot's count into the total: 2 h + 4 h = 6 h; the current
        // count restarts at 0.
        assertEquals(6 * HOUR, SharedPreferenceUtil.readLong(app, "key_last_total_time", 0));
        assertEquals(0, SharedPreferenceUtil.readLong(app, "key_current_total_time", -1));
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS); // the wait for the SIM card
        tick(service);
        // A 6 h total is enough for the tick to start the dialog activity.
        Intent dialog = shadowApp.getNextStartedActivity();
        assertEquals(BootCompletedDialogActivity.class.getName(), dialog.getComponent().getClassName());
        service.destroy();

        Activity reminder = Robolectric.buildActivity(BootCompletedDialogActivity.class, dialog).setup().get();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sns_ecard_register_tip), Shadows.shadowOf(shown).getTitle().toString());
        // Showing the dialog counts one showing in informedkey.
        assertEquals(1, SharedPreferenceUtil.readInt(app, "informedkey"));
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // register, signed out: login first
        signIn(follow(follow(reminder, LoadingActivity.class), LoginActivity.class), user, "pw");
        ShadowLooper.idleMainLooper();
        assertEquals(ECardRegisterSuccessActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderCountsUptimeToSixHoursAndStopsAfterThreeShowingsOrRegistration() throws Exception {
        SharedPreferenceUtil.saveLong(app, "key_last_total_time", 5 * HOUR);
        ServiceController<ECardInformService> service = startService(new Intent());
        // Polls up to 50 × 100 ms = 5 s for the real timer's first tick to write this boot's
        // uptime.
        for (int i = 0; i < 50 && SharedPreferenceUtil.readLong(app, "key_current_total_time", 0) == 0; i++) {
            Thread.sleep(100); // the first tick runs at once on the service's timer
        }
        assertTrue(SharedPreferenceUtil.readLong(app, "key_current_total_time", 0) > 0);
        assertNull(shadowApp.getNextStartedActivity()); // 5 h plus this boot's uptime: not yet
        // 5 h stored plus more than an hour of uptime reaches six hours, so this tick shows the
        // dialog and records key_effect_time.
        ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
        tick(service);
        assertEquals(BootCompletedDialogActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferenceUtil.readLong(app, "key_effect_time", -1) > 0);
        service.destroy();

        SharedPreferenceUtil.saveInt(app, "informedkey", 2); // shown before: shown again at once
        // Start alone starts the dialog here; no tick is needed.
        startService(new Intent()).destroy();
        assertEquals(BootCompletedDialogActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
        SharedPreferenceUtil.saveInt(app, "informedkey", 3); // three showings: no more
        startService(new Intent()).destroy();
        SharedPreferenceUtil.saveInt(app, "informedkey", 1);
        EcardUtil.setRegisted(app); // registered: no more
        startService(new Intent()).destroy();
        // Null covers both starts above, since the queue hands back the oldest unread intent:
        // neither three showings nor registration started a dialog.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void soapRegistrationAnswersNewRepeatedAndFailed() {
        String imei = "35000000000" + System.nanoTime() % 10000;
        // A new IMEI gives UPLOADSUCCESS and is stored with user, date and model.
        assertEquals(EcardUtil.UPLOADSUCCESS, EcardUtil.uploadEcardSoap(app, "alice", imei, "2024-05-06", "M1"));
        String[] card = WarrantyServer.card(imei);
        assertEquals("alice|2024-05-06|M1", card[0] + "|" + card[1] + "|" + card[2]);
        // The same IMEI for another user gives UPLOADREPEATLY; the first date is kept on the
        // server and saved locally.
        assertEquals(EcardUtil.UPLOADREPEATLY, EcardUtil.uploadEcardSoap(app, "bob", imei, "2025-01-01", "M1"));
        assertEquals("2024-05-06", SharedPreferenceUtil.readString(app, EcardUtil.KEYORIGINALDATE));
        WarrantyServer.stop();
        // An unseen IMEI with the server stopped gives UPLOADERROR.
        assertEquals(EcardUtil.UPLOADERROR, EcardUtil.uploadEcardSoap(app, "alice", imei + "1", "2024-05-06", "M1"));
    }
}
