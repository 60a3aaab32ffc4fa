package com.obdarel.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.obdarel.usercard.app.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** Contact us in the China build, opened from the main grid. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void gridItemOpensContactUsAndUpReturnsToMainScreen() {
        SharedPreferenceUtil.saveInt(RuntimeEnvironment.getApplication(), "privacypolicy", 1);
        JrdUserCardActivity main = Robolectric.buildActivity(JrdUserCardActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.list);
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4); // no help app: item 5 is Contact us
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(a.getString(R.string.sns_contact_title),
                ((TextView) a.findViewById(R.id.sns_contact_us_title)).getText().toString());
        assertEquals(a.getString(R.string.sns_contact_content),
                ((TextView) a.findViewById(R.id.sns_contact_us_content)).getText().toString());

        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(JrdUserCardActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
