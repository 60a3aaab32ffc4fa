/*
 * Drives the app's start under Robolectric: the consent screen on first launch, then the main
 * screen's carousel, dot row, grid and login button, and where each grid item leads. launch builds
 * the main activity from a launcher Intent and idles the main looper. clickGridItem clicks one
 * grid cell and returns the Intent it started. The tests cover accepting and cancelling consent,
 * stopping carousel autoplay when the activity ends, and the four-item grid of the mcc001
 * configuration.
 */
package com.obdarel.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.customerservice.CustomerClauseActivity;
import com.obdarel.usercard.deviceInfo.DeviceInfoActivity;
import com.obdarel.usercard.feedback.CollectFeedBackInfoActivity;
import com.obdarel.usercard.globalcustomerservice.GlobalListStationsActivity;
import com.ralsadex.login.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: launcher, consent screen, main screen with carousel and grid. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ActivityController<JrdUserCardActivity> launch() {
        ActivityController<JrdUserCardActivity> c = Robolectric.buildActivity(JrdUserCardActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // Idling runs messages posted during setup, so the views checked afterwards are already in
        // place.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static Intent clickGridItem(JrdUserCardActivity a, int position) {
        GridView grid = a.findViewById(R.id.list);
        // performItemClick needs a view, so the adapter builds one; the Intent is read after
        // idling so starts posted by the click are seen.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void consentThenMainScreenWithCarouselGridAndLogin() {
        PackageInfo help = new PackageInfo();
        help.packageName = "com.obdarel.alcatelhelp";
        // With this package installed the grid has six items and opens the help app at position 4,
        // which moves Contact us to position 5.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(help);

        JrdUserCardActivity a = launch().get();
        // The grid is absent until consent is given, so its absence marks the consent screen.
        assertNull(a.findViewById(R.id.list));
        a.findViewById(R.id.sns_feedback_clause_choice).performClick();
        // Ticking the choice and then pressing OK saves privacypolicy as 1, as checked below.
        a.findViewById(R.id.sns_feedback_clause_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, SharedPreferenceUtil.readInt(a, "privacypolicy"));

        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(7, ((ViewGroup) a.findViewById(R.id.pointGroup)).getChildCount());
        assertEquals(6, ((GridView) a.findViewById(R.id.list)).getAdapter().getCount());
        Button login = a.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(a.getString(R.string.sns_ecard_login), login.getText().toString());

        // Items 0 and 1 both lead to LoadingActivity, the login entry.
        assertEquals(LoadingActivity.class.getName(), clickGridItem(a, 0).getComponent().getClassName());
        assertEquals(LoadingActivity.class.getName(), clickGridItem(a, 1).getComponent().getClassName());
        assertEquals(CustomerClauseActivity.class.getName(), clickGridItem(a, 2).getComponent().getClassName());
        assertEquals(CollectFeedBackInfoActivity.class.getName(), clickGridItem(a, 3).getComponent().getClassName());
        // The help item is checked by package name only, since it opens the separate app.
        assertEquals("com.obdarel.alcatelhelp", clickGridItem(a, 4).getComponent().getPackageName());
        assertEquals(ContactUsActivity.class.getName(), clickGridItem(a, 5).getComponent().getClassName());

        // A second launch goes straight to the main screen; Back clears the in-process consent.
        JrdUserCardActivity again = launch().get();
        assertNotNull(again.findViewById(R.id.list));
        a.onBackPressed();
        again.onBackPressed();
    }

    @Test
    public void leavingTheMainScreenStopsTheCarouselAutoplay() {
        SharedPreferenceUtil.saveInt(RuntimeEnvironment.getApplication(), "privacypolicy", 1);
        ActivityController<JrdUserCardActivity> c = launch();
        JrdUserCardActivity a = c.get();
        // Hard-coded copy of the activity's autoplay message code, which must follow any change
        // there.
        final int nextPage = 4098; // JrdUserCardActivity.NEXTPAGE
        assertTrue(a.mHanlder.hasMessages(nextPage));
        // After destroy no page-turn message remains queued, so the handler cannot move the pager
        // of a finished activity.
        c.pause().stop().destroy();
        assertFalse(a.mHanlder.hasMessages(nextPage));
    }

    @Test
    public void cancelShowsMainScreenWithoutSavingConsent() {
        ActivityController<JrdUserCardActivity> c = launch();
        JrdUserCardActivity a = c.get();
        a.findViewById(R.id.sns_feedback_clause_cancel).performClick();
        Intent relaunch = Shadows.shadowOf(a).getNextStartedActivity();
        // Cancel restarts the activity with the cancelbutton extra set instead of saving consent.
        assertTrue(relaunch.getBooleanExtra("cancelbutton", false));
        // newIntent hands the relaunch Intent to the existing instance, which then shows the grid.
        c.newIntent(relaunch);
        ShadowLooper.idleMainLooper();
        assertNotNull(a.findViewById(R.id.list));
        // privacypolicy still reads 0, so consent was not stored.
        assertEquals(0, SharedPreferenceUtil.readInt(a, "privacypolicy"));
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void globalBuildHasFourItemsAndNoCarousel() {
        JrdUserCardActivity a = launch().get();
        a.findViewById(R.id.sns_feedback_clause_choice).performClick();
        a.findViewById(R.id.sns_feedback_clause_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((GridView) a.findViewById(R.id.list)).getAdapter().getCount());
        // The carousel stays in the layout with visibility GONE, so findViewById still finds it.
        assertEquals(View.GONE, a.findViewById(R.id.viewpager).getVisibility());
        assertEquals(CollectFeedBackInfoActivity.class.getName(), clickGridItem(a, 0).getComponent().getClassName());
        assertEquals(DeviceInfoActivity.class.getName(), clickGridItem(a, 1).getComponent().getClassName());
        assertEquals("com.obdarel.alcatelhelp", clickGridItem(a, 2).getComponent().getPackageName());
        assertEquals(GlobalListStationsActivity.class.getName(), clickGridItem(a, 3).getComponent().getClassName());
        a.onBackPressed();
        // In this build Back finishes the main activity.
        assertTrue(a.isFinishing());
    }
}
