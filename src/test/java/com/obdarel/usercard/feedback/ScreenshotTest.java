/*
 * Exercises the screenshot toolbar and the picture editor with real bitmap drawing (native
 * graphics mode) and the OldTargetContextImpl context shadow. The toolbar is a FloatWidgetActivity
 * that finishes at once and leaves its widget in the window manager. screenUntil acts as the
 * screen: it advances the main looper and draws the visible overlay windows until a shot file and
 * its animation appear. The editor tests write JPEGs straight into the screenshot folder, drive
 * FeedbackBrowerActivity with synthetic touches and button clicks, then read the saved file back
 * and count red pixels to see whether a note or stroke was burned in. The editor saves by
 * finishing and restarting itself, and restarted follows that restart.
 */
package com.obdarel.usercard.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.FeedbackFilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.OldTargetContextImpl;
import stub.TakeScreenShotService;

/** The screenshot toolbar and the screenshot editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldTargetContextImpl.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {
    /**
     * Reassigned before each test from FeedbackDevice.setUp; TakeScreenShotService.start runs
     * right after it in the same setup.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = FeedbackDevice.setUp();
        TakeScreenShotService.start();
    }

    /**
     * Lists files in the screenshot folder that end with suffix. listFiles gives null when the
     * folder does not exist yet, and that becomes an empty array so length checks read 0.
     */
    private File[] shots(String suffix) {
        File[] files = new File(FeedbackFilePath.getScreenShotPath(app)).listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    /**
     * All views added through the window manager, read from Robolectric's shadow; the toolbar
     * widget and the shot animation view are among them.
     */
    private java.util.List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The phone's screen: draws the overlay windows frame by frame until the condition holds (15 s at most). */
    private void screenUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // One reused 320 x 470 bitmap stands for the screen, the same size as the pictures
        // twoShots writes.
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with the given label once 15000 ms pass without the condition holding.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // Each pass moves the main looper clock on by 16 ms, about one frame at 60 Hz, so
            // posted and delayed work such as the animation runs in steps.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Only visible windows are drawn, so hidden or gone widgets never run their onDraw
            // here.
            for (View v : windows()) {
                if (v.getVisibility() == View.VISIBLE) {
                    v.draw(new Canvas(frame));
                }
            }
            // The short real sleep lets background threads, such as the one writing the shot, make
            // progress between frames.
            Thread.sleep(10);
        }
    }

    /**
     * True while any ScreenShotAnimView window is visible; the test treats this as the shot
     * animation still playing.
     */
    private boolean animating() {
        for (View v : windows()) {
            if (v instanceof ScreenShotAnimView && v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoScreenshotsThenInsertIntoForm() throws Exception {
        CollectFeedBackInfoActivity form = FeedbackSendTest.openForm();
        form.findViewById(R.id.feedback_info_insert_image).performClick();
        FloatWidgetActivity toolbar = Robolectric.buildActivity(FloatWidgetActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        // The toolbar activity finishes right after setup, but its widget lives on in the window
        // manager and is reached through mFloatWidget.
        assertTrue(toolbar.isFinishing());
        View widget = toolbar.mFloatWidget;
        for (int i = 1; i <= 2; i++) {
            final int count = i;
            widget.findViewById(R.id.sns_feedback_float_screenshot_touch).performClick();
            // Each round first waits for the number of .jpg files to reach the round number while
            // the animation shows, then waits for the animation to end.
            screenUntil("screenshot " + i, () -> shots(".jpg").length == count && animating());
            screenUntil("animation " + i, () -> !animating());
            // A one-second wait between rounds, so the second shot is taken in a later second than
            // the first.
            Thread.sleep(1000);
        }
        // Two shots still leave only one .txt file in the folder.
        assertEquals(1, shots(".txt").length);
        assertEquals(View.VISIBLE, widget.getVisibility());
        ImageView browse = widget.findViewById(R.id.sns_feedback_float_brower);
        // The browse thumbnail holds a bitmap 320 pixels wide, the width of the frame screenUntil
        // draws.
        assertEquals(320, ((BitmapDrawable) browse.getDrawable()).getBitmap().getWidth());

        // a turn of the phone rebuilds the toolbar in place of the old one
        int windows = windows().size();
        // doOrientationChanged replaces the widget window, so the window count stays the same;
        // mFloatWidget is read again because it now points at the new view.
        FloatWidgetActivity.doOrientationChanged();
        assertEquals(windows, windows().size());
        widget = toolbar.mFloatWidget;
        widget.findViewById(R.id.sns_feedback_float_insert_touch).performClick();
        ShadowLooper.idleMainLooper();
        // Insert hides the widget and starts the form, which then shows one preview child for each
        // of the two shots.
        assertEquals(View.GONE, widget.getVisibility());
        CollectFeedBackInfoActivity again = Robolectric.buildActivity(CollectFeedBackInfoActivity.class,
                FeedbackDevice.waitForActivity(CollectFeedBackInfoActivity.class)).setup().get();
        assertEquals(2, ((android.view.ViewGroup) again.findViewById(R.id.feedback_info_previewlayout)).getChildCount());
    }

    @Test
    public void toolbarRefusesAtEighteenImagesAndOnLowSpace() throws Exception {
        File dir = new File(FeedbackFilePath.getScreenShotPath(app));
        dir.mkdirs();
        // i runs from 10 to 27, giving 18 empty files with distinct names, the count at which the
        // toolbar refuses.
        for (int i = 10; i < 28; i++) {
            new FileOutputStream(new File(dir, "202401011000" + i + ".jpg")).close();
        }
        FloatWidgetActivity toolbar = Robolectric.buildActivity(FloatWidgetActivity.class).setup().get();
        toolbar.mFloatWidget.findViewById(R.id.sns_feedback_float_screenshot_touch).performClick();
        ShadowLooper.idleMainLooper();
        // At 18 images the click shows the full prompt toast and opens the editor instead of
        // taking a shot.
        assertEquals(app.getString(R.string.sns_feedback_full_prompt), ShadowToast.getTextOfLatestToast());
        FeedbackDevice.waitForActivity(FeedbackBrowerActivity.class);

        // Registers the data directory with 100000 blocks, of which 2000 are free and available;
        // the next click then shows the low-space toast and hides the widget.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 2000, 2000);
        toolbar = Robolectric.buildActivity(FloatWidgetActivity.class).setup().get();
        toolbar.mFloatWidget.findViewById(R.id.sns_feedback_float_screenshot_touch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.sns_feedback_spaceIsLow_content), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, toolbar.mFloatWidget.getVisibility());
        // Neither refusal adds a picture, so the folder still holds the 18 files.
        assertEquals(18, shots(".jpg").length);
    }

    private static void touch(View v, int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState, with both times 0;
        // each call builds a new event.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A stroke from (20, y) to (150, y) on the editor's drawing view. */
    private static void stroke(FeedbackBrowerActivity editor, float y) {
        View touchView = ((ViewGroup) editor.findViewById(R.id.sns_feedback_preview_write_paint)).getChildAt(0);
        touch(touchView, MotionEvent.ACTION_DOWN, 20, y);
        touch(touchView, MotionEvent.ACTION_MOVE, 150, y);
        touch(touchView, MotionEvent.ACTION_UP, 150, y);
    }

    /**
     * Decodes the saved JPEG and counts pixels in the box from left to right and top to bottom,
     * end edges excluded, whose red channel exceeds 120. The box must lie inside the picture, or
     * getPixel throws.
     */
    private static int redPixels(File jpg, int left, int top, int right, int bottom) throws java.io.IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(jpg.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int red = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 120) {
                    red++;
                }
            }
        }
        return red;
    }

    /**
     * After a save the editor finishes and starts a fresh copy of itself; this builds that copy
     * from the next started intent and idles so its loading work runs.
     */
    private FeedbackBrowerActivity restarted(FeedbackBrowerActivity editor) {
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        FeedbackBrowerActivity next = Robolectric.buildActivity(FeedbackBrowerActivity.class,
                Shadows.shadowOf(editor).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Two plain 320 x 470 screenshots in the screenshot folder, which it returns. */
    private File twoShots() throws java.io.IOException {
        File dir = new File(FeedbackFilePath.getScreenShotPath(app));
        dir.mkdirs();
        // Both files come from one bitmap filled with TakeScreenShotService.COLOR and compressed
        // at JPEG quality 90.
        Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        shot.eraseColor(TakeScreenShotService.COLOR);
        for (String name : new String[] {"20240101100000.jpg", "20240101100001.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return dir;
    }

    @Test
    public void editorNoteStrokeUndoDeleteAndInsert() throws Exception {
        File dir = twoShots();
        CollectFeedBackInfoActivity form = FeedbackSendTest.openForm();
        ((ViewGroup) form.findViewById(R.id.feedback_info_previewlayout)).getChildAt(1).performClick();
        FeedbackBrowerActivity editor = Robolectric.buildActivity(FeedbackBrowerActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        File second = new File(dir, "20240101100001.jpg");
        // Before editing, the area where the note will go has no red pixels.
        assertEquals(0, redPixels(second, 40, 100, 200, 130));

        // a word note at (40, 100); switching to paint saves it into the picture
        editor.findViewById(R.id.sns_feedback_preview_word).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup paper = editor.findViewById(R.id.sns_feedback_preview_write_paint);
        // In word mode, a tap at (40, 100) on the first child places the note box, which becomes
        // child 1 of the paint area.
        touch(paper.getChildAt(0), MotionEvent.ACTION_DOWN, 40, 100);
        ((EditText) paper.getChildAt(1)).setText("Blurry");
        // Switching to paint mode burns the note into the picture and restarts the editor; more
        // than 20 red pixels in the box below the tap point show it was drawn.
        editor.findViewById(R.id.sns_feedback_preview_paint).performClick();
        editor = restarted(editor);
        assertTrue(redPixels(second, 40, 100, 200, 130) > 20);

        // a stroke, undone, then another one saved with Back
        editor.findViewById(R.id.sns_feedback_preview_paint).performClick();
        ShadowLooper.idleMainLooper();
        stroke(editor, 300);
        // Undo removes the stroke at y 300, so only the stroke at y 400 is saved when Back
        // restarts the editor.
        editor.findViewById(R.id.sns_feedback_preview_undo).performClick();
        ShadowLooper.idleMainLooper();
        stroke(editor, 400);
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor = restarted(editor);
        // Each check uses a box 10 pixels tall around a stroke line: none are red at 300, and more
        // than 20 are red at 400.
        assertEquals(0, redPixels(second, 40, 295, 130, 305));
        assertTrue(redPixels(second, 40, 395, 130, 405) > 20);

        // delete one after the confirm dialog, insert the other into the form
        editor.findViewById(R.id.sns_feedback_preview_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shots(".jpg").length);
        // Insert opens the form, whose preview strip now shows the one picture left.
        editor.findViewById(R.id.sns_feedback_preview_insert).performClick();
        ShadowLooper.idleMainLooper();
        form = Robolectric.buildActivity(CollectFeedBackInfoActivity.class,
                Shadows.shadowOf(editor).getNextStartedActivity()).setup().get();
        ViewGroup thumbs = form.findViewById(R.id.feedback_info_previewlayout);
        assertEquals(1, thumbs.getChildCount());

        // deleting the last one goes back to the form
        thumbs.getChildAt(0).performClick();
        editor = Robolectric.buildActivity(FeedbackBrowerActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Deleting the only picture empties the folder and sends the editor back to the form
        // instead of on to another picture.
        editor.findViewById(R.id.sns_feedback_preview_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, shots(".jpg").length);
        assertEquals(CollectFeedBackInfoActivity.class.getName(),
                Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a 1080 x 1920 screen a picture wider than the editor is shown enlarged and turned; undo and save keep its size. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void editorUndoOnTurnedPictureKeepsItsSize() throws Exception {
        File dir = new File(FeedbackFilePath.getScreenShotPath(app));
        dir.mkdirs();
        File picture = new File(dir, "20240101100000.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300 x 150 picture, wider than tall, which the editor shows turned on this screen.
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CollectFeedBackInfoActivity form = FeedbackSendTest.openForm();
        ((ViewGroup) form.findViewById(R.id.feedback_info_previewlayout)).getChildAt(0).performClick();
        FeedbackBrowerActivity editor = Robolectric.buildActivity(FeedbackBrowerActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.sns_feedback_preview_paint).performClick();
        ShadowLooper.idleMainLooper();
        stroke(editor, 100);
        editor.findViewById(R.id.sns_feedback_preview_undo).performClick();
        ShadowLooper.idleMainLooper();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        restarted(editor);
        // inJustDecodeBounds reads only the stored size; after undo and save it must still be 300
        // x 150, not the enlarged or turned size.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        assertEquals(300, size.outWidth);
        assertEquals(150, size.outHeight);
    }

    @Test
    public void editorNoteSavedOnceOrBeforeInsertAndPaintDelete() throws Exception {
        twoShots();
        // Built without an intent, the editor opens the pictures twoShots wrote.
        FeedbackBrowerActivity editor = Robolectric.buildActivity(FeedbackBrowerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Back in the note box saves the note and restarts once
        editor.findViewById(R.id.sns_feedback_preview_word).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup paper = editor.findViewById(R.id.sns_feedback_preview_write_paint);
        touch(paper.getChildAt(0), MotionEvent.ACTION_DOWN, 40, 100);
        EditText note = (EditText) paper.getChildAt(1);
        note.setText("Blurry");
        // Back down and up on the note box must queue exactly one restart intent, as the null from
        // the second read proves.
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        Intent restart = Shadows.shadowOf(editor).getNextStartedActivity();
        assertNull(Shadows.shadowOf(editor).getNextStartedActivity());
        editor = Robolectric.buildActivity(FeedbackBrowerActivity.class, restart).setup().get();
        ShadowLooper.idleMainLooper();

        // insert right after typing a note goes on to the form
        editor.findViewById(R.id.sns_feedback_preview_word).performClick();
        ShadowLooper.idleMainLooper();
        paper = editor.findViewById(R.id.sns_feedback_preview_write_paint);
        touch(paper.getChildAt(0), MotionEvent.ACTION_DOWN, 40, 200);
        ((EditText) paper.getChildAt(1)).setText("Dark");
        // Insert while a note is still open goes straight on to the form.
        editor.findViewById(R.id.sns_feedback_preview_insert).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CollectFeedBackInfoActivity.class.getName(),
                Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // delete in paint mode saves the stroke, then deletes the picture
        editor = Robolectric.buildActivity(FeedbackBrowerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.sns_feedback_preview_paint).performClick();
        ShadowLooper.idleMainLooper();
        stroke(editor, 300);
        // Delete in paint mode first saves the stroke and restarts, then deletes, so one of the
        // two pictures is left after the restart.
        editor.findViewById(R.id.sns_feedback_preview_delete).performClick();
        editor = restarted(editor);
        assertEquals(1, shots(".jpg").length);
    }
}
