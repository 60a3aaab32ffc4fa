/*
 * Shows each dialog from a fully set-up ContactUsActivity and reads it back through
 * ShadowDialog.getLatestDialog, which returns the most recently shown dialog, so every lookup has
 * to come right after the show call it checks. The first test covers the yes/no dialog's layout
 * and its listener wiring, then the simple dialog's single OK button. The second test checks that
 * clicking either button of a yes/no dialog closes it.
 */
package com.obdarel.usercard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdarel.usercard.ContactUsActivity;
import com.obdarel.usercard.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** DialogUtil's yes/no and simple dialogs opened from an activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void yesNoButtonsCallListenersAndSimpleOkDismisses() {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        final List<String> clicks = new ArrayList<String>();
        // Runs the given yes listener and no listener on button1 and button3; the ids give no hint
        // of that mapping.
        DialogUtil.showYesNoDialog(a, R.string.sns_common_info, R.string.sns_common_network_ko,
                R.string.sns_common_OK, R.string.sns_common_Cancel,
                v -> clicks.add("yes"), v -> clicks.add("no"));
        Dialog yesNo = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.sns_common_info),
                ((TextView) yesNo.findViewById(R.id.alertTitle)).getText().toString());
        // The yes/no dialog hides the middle button and uses only the outer two.
        assertEquals(View.GONE, yesNo.findViewById(R.id.dialog_button2).getVisibility());
        yesNo.findViewById(R.id.dialog_button1).performClick();
        // The second test shows the first click already closes this dialog, yet performClick still
        // runs the no listener, as the list below proves.
        yesNo.findViewById(R.id.dialog_button3).performClick();
        assertEquals("[yes, no]", clicks.toString());

        // A new dialog is shown, so getLatestDialog now returns it and not the yes/no one.
        DialogUtil.showSimpleDialog(a, R.string.sns_common_info, R.string.sns_common_network_ko);
        Dialog simple = ShadowDialog.getLatestDialog();
        assertTrue(simple.isShowing());
        Button ok = simple.findViewById(R.id.dialog_button2);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // The simple dialog's only button is button2, the middle one that the yes/no dialog hides.
        assertEquals(View.GONE, simple.findViewById(R.id.dialog_button1).getVisibility());
        ok.performClick();
        assertFalse(simple.isShowing());
    }

    @Test
    public void ownYesOrNoListenerStillClosesTheDialog() {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        final List<String> clicks = new ArrayList<String>();
        // Each pass opens a new dialog and clicks one button in it, so no dialog gets two clicks.
        int[] buttons = {R.id.dialog_button1, R.id.dialog_button3};
        for (int button : buttons) {
            DialogUtil.showYesNoDialog(a, R.string.sns_common_info, R.string.sns_common_network_ko,
                    R.string.sns_common_OK, R.string.sns_common_Cancel,
                    v -> clicks.add("yes"), v -> clicks.add("no"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            // This holds for both buttons, so closing does not depend on what the listener does.
            assertFalse(dialog.isShowing());
        }
        // One click per dialog: button1 on the first, button3 on the second.
        assertEquals("[yes, no]", clicks.toString());
    }
}
