/*
 * Checks the main screen's ad carousel against a local ad server stub. A new ad set is downloaded,
 * stored as version-named PNG files with landscape twins, shown among the carousel pages, and not
 * fetched again. A missing image is skipped, while a refused image or an empty set keeps the
 * previous set. setUp clears stored ad images and pre-accepts the privacy policy, and launch waits
 * for the background ad threads so assertions see the finished download.
 */
package com.obdarel.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stub.AdServer;

/** The main screen's ads: fetched from the ad server, stored per version, shown in the carousel. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * The app's private files directory under Robolectric, where the ad images are checked.
     */
    private static final File DIR = new File("/data/data/com.obdarel.usercard/files/");
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Threads left by an earlier test are joined before the stub restarts, so their late
        // writes cannot mix with this test's files.
        awaitAdThreads();
        AdServer.start();
        DIR.mkdirs();
        File[] old = DIR.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            // Matches adN_M.png and landadN_M.png and also names like adx_0.png, so every test
            // starts without stored ad images.
            if (old[i].getName().matches("(land)?ad.*\\.png")) {
                old[i].delete();
            }
        }
        context = RuntimeEnvironment.getApplication();
        // privacypolicy 1 skips the consent screen, so launch lands on the carousel.
        SharedPreferenceUtil.saveInt(context, "privacypolicy", 1);
    }

    /** Joins the main screen's background ad threads (of this test or an earlier one). */
    private static void awaitAdThreads() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // Any frame in JrdUserCardActivity or its inner classes marks a thread, since
                // inner class names begin with the outer class name.
                if (e.getClassName().startsWith(JrdUserCardActivity.class.getName())) {
                    // At most 20 seconds per thread, so a stuck download fails the assertions
                    // instead of hanging the run.
                    t.join(20000);
                    break;
                }
            }
        }
    }

    /** Starts the app (consent already given), waits for the ad fetch, returns the carousel. */
    private static JrdUserCardActivity launch() throws InterruptedException {
        JrdUserCardActivity a = Robolectric.buildActivity(JrdUserCardActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // The first idle runs work posted during setup, the join waits for the ad threads, and the
        // second idle delivers what those threads posted back to the main thread.
        ShadowLooper.idleMainLooper();
        awaitAdThreads();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static int pages(JrdUserCardActivity a) {
        return ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount();
    }

    private static ImageView page(JrdUserCardActivity a, int i) {
        // Page indices follow mViews, where index 1 holds the first ad in the assertions below.
        return a.mViews.get(i).findViewById(R.id.img);
    }

    @Test
    public void newAdSetIsFetchedStoredShownAndNotFetchedAgain() throws Exception {
        // Version 0 files must be removed once a newer version is stored.
        new File(DIR, "ad0_0.png").createNewFile(); // an older version's images
        new File(DIR, "landad0_0.png").createNewFile();
        new File(DIR, "adx_0.png").createNewFile(); // no version in its name
        JrdUserCardActivity a = launch();
        assertEquals(1, SharedPreferenceUtil.readInt(context, "latestversion", -1));
        assertEquals(3, SharedPreferenceUtil.readInt(context, "adimgnum", -1));
        // The pager shows the ads plus two further pages, so three ads give five.
        assertEquals(3 + 2, pages(a)); // three ads, not the four bundled ones
        assertTrue(new File(DIR, "ad1_2.png").exists() && new File(DIR, "landad1_2.png").exists());
        // Older version images are deleted, while a file with no version number in its name
        // survives.
        assertFalse(new File(DIR, "ad0_0.png").exists() || new File(DIR, "landad0_0.png").exists());
        assertTrue(new File(DIR, "adx_0.png").exists());
        BitmapDrawable first = (BitmapDrawable) page(a, 1).getDrawable();
        // The first ad's portrait image is 60 px wide, against 100 px for the landscape one
        // checked after relaunch.
        assertEquals(60, first.getBitmap().getWidth());

        page(a, 1).performClick();
        Intent link = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://shop.example/ad1", link.getDataString());

        // Started again, in landscape: the same version is not downloaded again, landscape images show.
        int images = AdServer.IMAGE_REQUESTS.get();
        RuntimeEnvironment.setQualifiers("+land");
        a = launch();
        assertEquals(2, AdServer.LIST_REQUESTS.get());
        assertEquals(images, AdServer.IMAGE_REQUESTS.get());
        assertEquals(100, ((BitmapDrawable) page(a, 1).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void missingImageCountsAsDoneOtherFailureOrEmptySetKeepsTheOldSet() throws Exception {
        // Version 2 has two ads whose second images the stub does not serve; each array is
        // portrait image, landscape image and link.
        AdServer.publish(2, new String[] {"2.png", "2-land.png", "http://shop.example/a"},
                new String[] {"gone.png", "gone-land.png", "http://shop.example/b"});
        JrdUserCardActivity a = launch();
        assertEquals(2, SharedPreferenceUtil.readInt(context, "latestversion", -1));
        assertEquals(2, SharedPreferenceUtil.readInt(context, "adimgnum", -1));
        // adimgnum still counts both ads, yet only one ad page appears because the missing image
        // left no file.
        assertEquals(1 + 2, pages(a)); // the 404 image has no file

        // Version 3's landscape image points at port 1 on the stub host, where the connection is
        // refused, and that failure abandons the whole set.
        AdServer.publish(3, new String[] {"3.png", "http://" + AdServer.HOST + ":1/refused.png", "http://shop.example/c"});
        a = launch();
        // latestversion stays 2, no version 3 file is kept, and the pages are unchanged.
        assertEquals(2, SharedPreferenceUtil.readInt(context, "latestversion", -1));
        assertFalse(new File(DIR, "ad3_0.png").exists());
        assertEquals(1 + 2, pages(a));

        // A set with no ads: nothing is fetched and the ad thread does not die.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler catches any exception escaping the ad thread, which would otherwise
        // never reach the test thread.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.set(e));
        AdServer.publish(4);
        a = launch();
        // Restored before asserting, so a failure here does not leave the handler set for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(thrown.get());
        assertEquals(2, SharedPreferenceUtil.readInt(context, "latestversion", -1));
        assertEquals(1 + 2, pages(a));
    }
}
