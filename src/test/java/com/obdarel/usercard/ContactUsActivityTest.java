/*
 * Opens Contact us from the main grid and checks its title, text and hotline number. Tapping the
 * number must start ACTION_VIEW with a tel: URI without dashes, and Up must start the main screen
 * and finish this one. privacypolicy is set to 1 first so the main screen skips consent and shows
 * the grid.
 */
package com.obdarel.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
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

/** Contact us in the China build, opened from the main grid: a tap on the hotline dials it. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void gridItemOpensContactUsAndUpReturnsToMainScreen() {
        SharedPreferenceUtil.saveInt(RuntimeEnvironment.getApplication(), "privacypolicy", 1);
        JrdUserCardActivity main = Robolectric.buildActivity(JrdUserCardActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.list);
        // performItemClick needs a view, so the adapter builds one for position 4; id and position
        // are both 4.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4); // no help app: item 5 is Contact us
        // Robolectric only records the started Intent, so it is replayed into a new controller to
        // get a live ContactUsActivity.
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(a.getString(R.string.sns_contact_title),
                ((TextView) a.findViewById(R.id.sns_contact_us_title)).getText().toString());
        assertEquals(a.getString(R.string.sns_contact_content),
                ((TextView) a.findViewById(R.id.sns_contact_us_content)).getText().toString());
        ViewGroup screen = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The number view is found by position under the layout root, so reordering the layout
        // breaks this lookup.
        TextView number = (TextView) screen.getChildAt(3);
        assertEquals("400-800-0001", number.getText().toString()); // China's line in assets/hotline.xml
        URLSpan[] links = ((Spanned) number.getText()).getSpans(0, number.length(), URLSpan.class);
        // The number is linked text, and clicking its first URLSpan starts the dial Intent.
        links[0].onClick(number);
        Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008000001", dial.getDataString());

        // A menu item with android.R.id.home is what the Up button delivers.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(JrdUserCardActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
