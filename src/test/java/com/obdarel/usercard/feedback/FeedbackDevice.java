/*
 * Shared setup and helpers for the feedback tests. setUp prepares the phone and FeedbackFtp, and
 * wifi switches the active network. The wait helpers drain Robolectric's queues of started
 * activities and services, and the zip helpers read what FeedbackFtp received. The state is global
 * (the application, its shadows, fixed folders), so setUp has to run in each test's @Before before
 * the app is touched.
 */
package com.obdarel.usercard.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stub.FeedbackFtp;

/** The phone the feedback tests run on (its IMEI, data partition, Wi-Fi) and the FTP stand-in's folder. */
public final class FeedbackDevice {
    static final String IMEI = "356938035643809";
    static final File APP_DIR = new File("/data/data/com.obdarel.usercard");

    private FeedbackDevice() {
    }

    /** A phone with the app's data folder, 200 MB free, an IMEI and Wi-Fi up; an empty FTP stand-in. */
    public static Application setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Removes the usercenter folder from earlier tests, so the outbox and send-fail lists
        // start empty.
        delete(new File(APP_DIR, "usercenter"));
        APP_DIR.mkdirs();
        // 100000 blocks with 50000 free and available; at ShadowStatFs's 4096-byte blocks that is
        // 50000 × 4096 ≈ 205 MB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        wifi(true);
        FeedbackFtp.start();
        delete(FeedbackFtp.dir());
        FeedbackFtp.dir().mkdirs();
        return app;
    }

    static NetworkInfo wifi(boolean up) {
        // The same object becomes the active network when up and is returned for use as a
        // broadcast extra, so the receiver sees it as Wi-Fi in the matching state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Down means no active network at all, not a disconnected one.
        Shadows.shadowOf(cm).setActiveNetworkInfo(up ? info : null);
        return info;
    }

    static void delete(File f) {
        // listFiles is null for a plain or missing file, which ends the recursion; failed deletes
        // are ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Runs the main looper until an activity of that class is started (from any context), at most 15 s. */
    static Intent waitForActivity(Class<? extends Activity> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next;
            // Drains the whole queue on each pass, so started intents of other classes are
            // consumed and unseen by later calls.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The next started service of that class, skipping others. */
    static Intent nextService(Class<?> type) {
        Intent next;
        // Neither waits nor idles: the service must already be queued, else an AssertionError;
        // services queued before it are discarded.
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The zip on the FTP stand-in, once its .done has arrived. */
    static File uploadedZip() throws InterruptedException {
        // Waits for the .done marker, then takes the first .zip; if there are several, listFiles
        // order decides which one.
        waitUntil("an upload", () -> FeedbackFtp.dir().list((d, n) -> n.endsWith(".done")).length > 0);
        return FeedbackFtp.dir().listFiles((d, n) -> n.endsWith(".zip"))[0];
    }

    /** Runs the main looper until the condition holds, at most 15 s. */
    static void waitUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Checks before idling, so a condition already true returns at once; otherwise it idles
        // and sleeps 50 ms per pass.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Entry name to text of an uploaded zip. */
    static Map<String, String> unzip(File zip) throws IOException {
        // LinkedHashMap keeps entries in zip order, which xml relies on when it picks the first
        // report.
        Map<String, String> entries = new LinkedHashMap<String, String>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies only the current entry; getNextEntry then moves to the next one.
                in.transferTo(out);
                entries.put(e.getName(), out.toString("UTF-8"));
            }
        }
        return entries;
    }

    static String xml(Map<String, String> entries) {
        for (Map.Entry<String, String> e : entries.entrySet()) {
            // Takes the first entry ending in .xml; with none, the test fails.
            if (e.getKey().endsWith(".xml")) {
                return e.getValue();
            }
        }
        throw new AssertionError("no report XML in " + entries.keySet());
    }
}
