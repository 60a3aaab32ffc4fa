/*
 * Shows the saved screenshot images in a Gallery and lets the user annotate the selected one with
 * red strokes or typed text, write the result back over the image file as a JPEG, or delete
 * images. Clicks, touches and key presses mostly just set the static word_paint_flag and post
 * messages to handler. The handler cases build the editing TouchView, save, delete, or leave the
 * screen. Leaving means either restarting this activity with the gallery position or opening
 * CollectFeedBackInfoActivity. The flag, undoBitmap, bitmapPath, positions and the rotate markers
 * are shared by the activity, its handler and TouchView. positions must be set by onItemSelected,
 * and browerpath by onClick, before the handler cases that read them run.
 */
package com.obdarel.usercard.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.TextUtil;
import com.obdarel.usercard.app.UserCardApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The activity is its own click listener for the tool buttons, its own touch listener for the
 * toolbar strip, and its own selection listener for the Gallery.
 */
public class FeedbackBrowerActivity extends Activity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener {

    /**
     * Message codes for handler. SAVE_VIEW_WITH_PAINT (3), DELETE_IMAGE_TIP (4),
     * SAVE_VIEW_WITH_TEXT_INSERT (5) and SAVE_VIEW_WITH_PAINT_INSERT (6) are also written into
     * word_paint_flag as markers. DELETE_IMAGE_TIP is also the dialog id passed to showDialog.
     */
    private static final int SAVE_VIEW_WITH_TEXT = 0;
    private static final int SAVE_VIEW_WITH_PAINT = 3;
    private static final int SAVE_VIEW_WITH_TEXT_INSERT = 5;
    private static final int SAVE_VIEW_WITH_PAINT_INSERT = 6;
    private static final int INSERT_IMAGE = 7;
    private static final int ADD_VIEW = 8;
    private static final int DELETE_ONE_IMAGE = 9;
    private static final int DELETE_IMAGE = 10;
    private static final int PUSH_OUT = 11;
    private static final int DELETE_IMAGE_TIP = 4;
    private static final int CLICK_UNDO = 12;
    /**
     * Also message codes. SAVE_PICTURE_FINISH is also put into the restart intent as the
     * finish_flag extra, which onCreate tests.
     */
    private static final int SELECTED_POSITION = 2;
    private static final int SAVE_PICTURE_FINISH = 1;
    /**
     * Values for undo_times: 0 allows one undo, and 1 blocks further undo until a new snapshot is
     * taken.
     */
    private static final int UNDO_NO_TIMES = 0;
    private static final int UNDO_ONE_TIMES = 1;
    /**
     * Values 0, 1 and 2 of word_paint_flag: no edit mode, text mode and stroke mode.
     */
    private static final int CURREENT_EDIT_STATUS_WORD = 1;
    private static final int CURRENT_EDIT_STATUS_PAINT = 2;
    private static final int CURRENT_EDIT_STATUS_NO = 0;
    /**
     * Values for rotateflag. TouchView sets IMAGE_ROTATE when the picture exceeds screen_width,
     * and each save method resets it.
     */
    private static final int IMAGE_NO_ROTATE = 0;
    private static final int IMAGE_ROTATE = 1;
    /**
     * Paths of the images, fetched from the adapter at the start of every click. The handler cases
     * index it with positions.
     */
    private List<String> browerpath;
    /**
     * Gallery index last reported by onItemSelected. It chooses the file that ADD_VIEW edits and
     * that the delete cases remove, and it is passed as galleryposition when the activity
     * restarts.
     */
    private int positions;
    /**
     * Static, so TouchView and the handler read the same value. It holds an edit mode (0, 1 or 2)
     * or a pending marker (3 to 6), and onCreate resets it to 0 for each new instance.
     */
    private static int word_paint_flag = 0;
    private AbsoluteLayout editLayout;
    private LinearLayout toolLinearLayout;
    private Gallery preview_image;
    private LinearLayout insert, paint, delete;
    private LinearLayout word;
    /**
     * Down and up points of a touch on the toolbar strip; ShowToolBar compares the Y values.
     */
    private float mTouchStartY = 0;
    private float mTouchStartX = 0;
    private float mTouchEndY = 0;
    private float mTouchEndX = 0;
    private ImageView showtoolbar;
    private RelativeLayout toolLayout;
    public static final String TAG = "FeedbackBrowerActivity";
    /**
     * Stroke paint, created on the paint click. TouchView.onDraw and touch_up draw with it, so it
     * must exist before stroke mode draws.
     */
    private Paint mPaint;
    /**
     * Current editing surface. ADD_VIEW replaces it, and the save cases read its sr bitmap.
     */
    private TouchView touchView;
    private ImageView undo;
    /**
     * EditText created on each text-mode tap. The text save cases and addTextToView read its
     * content.
     */
    private EditText edit;
    private TextUtil textUtils;
    private String bugText = "";
    /**
     * EditText width and height, and the bottom margin kept free below it, loaded from dimensions
     * on each text-mode tap and used to keep the box on screen.
     */
    private int editWidth = 0;
    private int editHeight = 0;
    private int saveHeight = 0;
    private FeedbackBrowerAdapter adapter;
    private LinearLayout progressLayout;
    private CollectFeedbackUtils utils;
    private FeedbackOutboxBean bean;
    /**
     * Gallery index to select: set in onCreate from the intent or the image count, and by
     * DELETE_IMAGE.
     */
    private int galleryposition = 0;
    private TextView instanceText;
    private String bitmapPath;
    /**
     * Static counter that allows one rebuild from undoBitmap. touch_start and addTextToView reset
     * it to 0, and CLICK_UNDO sets it to 1.
     */
    private static int undo_times = 0;
    private UserCardApplication usercenterApplication;
    /**
     * Dimension resource compared against the scaled picture size to decide whether the picture is
     * treated as rotated and how the view is sized.
     */
    private static int screen_width;
    /**
     * rotateflag is consumed by the save methods and roate by the next snapshot in addTextToView
     * or touch_start; TouchView sets both when the picture overflows. finishflag holds the
     * finish_flag extra read at start.
     */
    private int rotateflag = 0, roate = 0, finishflag = 0;
    /**
     * Snapshot of the editing bitmap taken before each stroke or text commit. A new TouchView
     * starts from it when it is non-null, and savePaintedBitmap clears it.
     */
    private Bitmap undoBitmap;

    /**
     * Inflates the preview, picks the starting gallery position, binds views and listeners, and
     * posts the selection. No edit surface exists until a tool click posts ADD_VIEW.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_brower_preview);
        bean = new FeedbackOutboxBean(this);

        // After a save restart, the passed gallery position is restored, or the last image when a
        // delete queued after the save has removed it. On any other start the last image is
        // selected. With no images the position stays 0.
        Intent intent = getIntent();
        if (intent != null) {
            finishflag = intent.getIntExtra("finish_flag", 0);
            if (finishflag == SAVE_PICTURE_FINISH) {
                // Worked example: a restart carrying position 5 after a delete left 5 images gives
                // min(5, 4) = 4. With 0 images, max(-1, 0) keeps the lower bound at 0.
                galleryposition = Math.min(intent.getIntExtra("galleryposition", 0),
                        Math.max(bean.getScreenshotImageCount() - 1, 0));
            } else {
                if (bean.getScreenshotImageCount() != 0) {
                    galleryposition = bean.getScreenshotImageCount() - 1;
                }
            }
        } else {
            if (bean.getScreenshotImageCount() != 0) {
                galleryposition = bean.getScreenshotImageCount() - 1;
            }
        }

        // The field is static, so a value left by the finishing instance would leak into this one
        // without this reset.
        word_paint_flag = CURRENT_EDIT_STATUS_NO;
        utils = new CollectFeedbackUtils(this);
        // The value comes from a dimension resource, not from the display metrics.
        screen_width = this.getResources().getDimensionPixelSize(
                R.dimen.screen_width);
        usercenterApplication = UserCardApplication.getApp();

        toolLayout = (RelativeLayout) this
                .findViewById(R.id.sns_feedback_preview_toolbar);
        toolLinearLayout = (LinearLayout) this
                .findViewById(R.id.sns_feedback_preview_tool_layout);
        preview_image = (Gallery) this
                .findViewById(R.id.sns_feedback_preview_image);
        insert = (LinearLayout) this
                .findViewById(R.id.sns_feedback_preview_insert);
        word = (LinearLayout) this.findViewById(R.id.sns_feedback_preview_word);
        paint = (LinearLayout) this
                .findViewById(R.id.sns_feedback_preview_paint);
        delete = (LinearLayout) this
                .findViewById(R.id.sns_feedback_preview_delete);
        editLayout = (AbsoluteLayout) this
                .findViewById(R.id.sns_feedback_preview_write_paint);
        undo = (ImageView) this.findViewById(R.id.sns_feedback_preview_undo);
        progressLayout = (LinearLayout) this
                .findViewById(R.id.feedback_brower_done_progress);

        showtoolbar = (ImageView) this
                .findViewById(R.id.sns_feedback_preview_hide_icon);
        instanceText = (TextView) this
                .findViewById(R.id.sns_feedback_preview_instance);
        // The adapter loads the image list. onClick later reads its paths through getImageArray.
        adapter = new FeedbackBrowerAdapter(this);
        preview_image.setAdapter(adapter);
        // The progress bar, the hint text and the undo button start hidden. Entering an edit mode
        // or collapsing the toolbar shows them.
        progressLayout.setVisibility(View.GONE);
        instanceText.setVisibility(View.GONE);
        undo.setVisibility(View.GONE);

        insert.setOnClickListener(this);
        word.setOnClickListener(this);
        paint.setOnClickListener(this);
        delete.setOnClickListener(this);
        undo.setOnClickListener(this);
        // Touches on the toolbar strip go to onTouch, which collapses or expands the toolbar.
        toolLinearLayout.setOnTouchListener(this);
        preview_image.setOnItemSelectedListener(this);

        // Position 0 posts nothing. Any other position is selected through the handler, so
        // setSelection runs after onCreate has returned.
        if (galleryposition != 0) {
            handler.sendEmptyMessage(SELECTED_POSITION);
        }
    }

    /**
     * Handler created on the main thread, so every case runs there one at a time. Messages sent
     * inside a case run only after that case returns, in the order they were sent. Senders often
     * change word_paint_flag right after sending, so the case sees the new value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Commits the EditText content into the editing bitmap with addTextToView, then
                // writes that bitmap over bitmapPath. The flag is read after the write to choose a
                // restart, a restart plus a delete, or only showing the toolbar again.
                case SAVE_VIEW_WITH_TEXT:
                    // With no EditText yet, nothing is written and nothing is sent, so the
                    // activity stays as it is.
                    if (edit != null && edit.getText() != null) {
                        bugText = edit.getText().toString();
                        if (bugText.trim() != "") {
                            touchView.addTextToView();
                            File file = new File(bitmapPath);
                            try {
                                // sr is a SoftReference, so the bitmap handed over is whatever it
                                // holds at this moment.
                                saveWritedBitmap(file, touchView.sr.get());
                                // flag values 3 and 4 mark a delete pending after the save
                                if (word_paint_flag != CURREENT_EDIT_STATUS_WORD
                                        && word_paint_flag != CURRENT_EDIT_STATUS_PAINT) {
                                    if (word_paint_flag == SAVE_VIEW_WITH_PAINT) {
                                        // Both messages go to this handler, so DELETE_ONE_IMAGE
                                        // still runs on this finishing instance after the restart
                                        // has been started.
                                        handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                                        handler.sendEmptyMessage(DELETE_ONE_IMAGE);

                                    } else if (word_paint_flag == DELETE_IMAGE_TIP) {

                                        handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                                        handler.sendEmptyMessage(DELETE_IMAGE);

                                    } else {
                                        handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                                        // If the toolbar was slid out on entering an edit mode, it
                                        // slides back in with push_in and the hint text is hidden.
                                        if (toolLayout.getVisibility() == View.GONE) {

                                            toolLayout
                                                    .setAnimation(AnimationUtils
                                                            .loadAnimation(
                                                                    FeedbackBrowerActivity.this,
                                                                    R.anim.push_in));
                                            toolLayout.setVisibility(View.VISIBLE);
                                            instanceText
                                                    .setVisibility(View.GONE);
                                        }
                                    }
                                }
                                // Back to no edit mode, with undo hidden, whichever branch ran.
                                word_paint_flag = CURRENT_EDIT_STATUS_NO;
                                undo.setVisibility(View.GONE);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Restarts this activity with the current positions and finish_flag set, so the
                // new instance's onCreate selects that index, clamped to the new image count. For
                // example, positions 2 reopens on image 2.
                case SAVE_PICTURE_FINISH:
                    Intent intent = new Intent(FeedbackBrowerActivity.this,
                            FeedbackBrowerActivity.class);
                    intent.putExtra("galleryposition", positions);
                    intent.putExtra("finish_flag", SAVE_PICTURE_FINISH);
                    FeedbackBrowerActivity.this.startActivity(intent);
                    FeedbackBrowerActivity.this.finish();
                    break;

                case SELECTED_POSITION:

                    // Skipped while the flag holds 3, the single-image delete marker, because that
                    // path leaves the screen.
                    if (word_paint_flag != SAVE_VIEW_WITH_PAINT) {

                        preview_image.setSelection(galleryposition, true);
                    }
                    break;

                // Writes the stroke bitmap over bitmapPath. savePaintedBitmap leaves
                // word_paint_flag alone, so the marker set by the sender decides what follows. Any
                // exception that reaches the empty catch skips the restart and leaves the flag and
                // the undo button as they were.
                case SAVE_VIEW_WITH_PAINT:
                    try {
                        File file = new File(bitmapPath);
                        savePaintedBitmap(file, touchView.sr.get());

                        if (word_paint_flag != CURREENT_EDIT_STATUS_WORD) {
                            // Example: delete tapped in stroke mode with three images.
                            // DELETE_IMAGE_TIP sent this message and then set the flag to 4, so
                            // the restart is queued first and DELETE_IMAGE removes the file at
                            // positions after it.
                            handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                            // flag values 3 and 4 mark a delete pending after the save
                            if (word_paint_flag == SAVE_VIEW_WITH_PAINT) {
                                handler.sendEmptyMessage(DELETE_ONE_IMAGE);
                            } else if (word_paint_flag == DELETE_IMAGE_TIP) {
                                handler.sendEmptyMessage(DELETE_IMAGE);
                            }
                            if (toolLayout.getVisibility() == View.GONE) {

                                toolLayout.setAnimation(AnimationUtils
                                        .loadAnimation(
                                                FeedbackBrowerActivity.this,
                                                R.anim.push_in));
                                toolLayout.setVisibility(View.VISIBLE);
                                instanceText.setVisibility(View.GONE);
                            }

                        }
                        undo.setVisibility(View.GONE);
                        word_paint_flag = CURRENT_EDIT_STATUS_NO;
                    } catch (Exception e) {
                    }

                    break;

                // Same text commit and write as SAVE_VIEW_WITH_TEXT, but it then goes to the info
                // screen through INSERT_IMAGE instead of restarting.
                case SAVE_VIEW_WITH_TEXT_INSERT:

                    if (edit != null && edit.getText() != null) {
                        bugText = edit.getText().toString();
                        if (bugText.trim() != "") {
                            touchView.addTextToView();
                            File file = new File(bitmapPath);
                            try {
                                saveWritedBitmap(file, touchView.sr.get());
                                handler.sendEmptyMessage(INSERT_IMAGE);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                // Stroke write followed by INSERT_IMAGE. An exception skips INSERT_IMAGE, so the
                // screen stays open with the progress bar that the insert click showed.
                case SAVE_VIEW_WITH_PAINT_INSERT:
                    try {
                        File file = new File(bitmapPath);
                        savePaintedBitmap(file, touchView.sr.get());
                        handler.sendEmptyMessage(INSERT_IMAGE);
                    } catch (Exception e) {
                    }
                    break;

                // Shows the insert toast from a string resource, opens CollectFeedBackInfoActivity
                // and finishes this screen.
                case INSERT_IMAGE:

                    Toast.makeText(
                            FeedbackBrowerActivity.this.getApplicationContext(),
                            FeedbackBrowerActivity.this
                                    .getResources()
                                    .getText(R.string.sns_feedback_brower_insertsd)
                                    .toString(), Toast.LENGTH_LONG).show();

                    Intent infointent = new Intent(
                            FeedbackBrowerActivity.this.getApplicationContext(),
                            CollectFeedBackInfoActivity.class);
                    FeedbackBrowerActivity.this.startActivity(infointent);

                    FeedbackBrowerActivity.this.finish();

                    break;

                // Builds a TouchView for the file at positions. browerpath must already be filled,
                // which onClick does before it can send this message. In portrait, a picture
                // taller than screen_width keeps its own size; otherwise width and height are
                // swapped. Example with screen_width 720: a 600x1000 picture gets 600x1000 params,
                // while a 1000x600 picture gets width 600 and height 1000.
                case ADD_VIEW:
                    bitmapPath = browerpath.get(positions);
                    try {
                        touchView = new TouchView(FeedbackBrowerActivity.this);
                        if (FeedbackBrowerActivity.this.getResources()
                                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                            if (touchView.mPicture.getHeight() > screen_width) {
                                touchView
                                        .setLayoutParams(new ViewGroup.LayoutParams(
                                                touchView.mPicture.getWidth(),
                                                touchView.mPicture.getHeight()));
                            } else {
                                touchView
                                        .setLayoutParams(new ViewGroup.LayoutParams(
                                                touchView.mPicture.getHeight(),
                                                touchView.mPicture.getWidth()));
                            }
                        } else if (FeedbackBrowerActivity.this.getResources()
                                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (touchView.mPicture.getWidth() > screen_width) {
                                touchView
                                        .setLayoutParams(new ViewGroup.LayoutParams(
                                                touchView.mPicture.getWidth(),
                                                touchView.mPicture.getHeight()));
                            } else {
                                touchView
                                        .setLayoutParams(new ViewGroup.LayoutParams(
                                                touchView.mPicture.getHeight(),
                                                touchView.mPicture.getWidth()));
                            }
                        }

                        editLayout.addView(touchView);
                        touchView.invalidate();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }

                    break;

                // Used when only one image remains: deletes its file, finishes and opens the info
                // screen instead of showing an empty gallery.
                case DELETE_ONE_IMAGE:
                    File file = new File(browerpath.get(positions));
                    file.delete();
                    FeedbackBrowerActivity.this.finish();
                    Intent intentinfo = new Intent(
                            FeedbackBrowerActivity.this,
                            CollectFeedBackInfoActivity.class);
                    FeedbackBrowerActivity.this.startActivity(intentinfo);

                    break;

                // Deletes the file at positions and rebuilds the adapter so the gallery reloads
                // the list. Example with 4 images: deleting index 1 queues a reselect of 1, which
                // runs after the new adapter is set. Deleting index 3, the last one, queues
                // nothing.
                case DELETE_IMAGE:
                    File deletefile = new File(browerpath.get(positions));
                    deletefile.delete();

                    if (positions != browerpath.size() - 1) {
                        galleryposition = positions;

                        handler.sendEmptyMessage(SELECTED_POSITION);
                    }

                    preview_image.setAdapter(new FeedbackBrowerAdapter(
                            FeedbackBrowerActivity.this));
                    break;

                // Sent 1000 ms after the push_out animation is set, so the toolbar is hidden only
                // after it has slid away.
                case PUSH_OUT:
                    toolLayout.setVisibility(View.GONE);
                    instanceText.setVisibility(View.VISIBLE);
                    break;
                // Example: a stroke's touch_start stored undoBitmap and set undo_times to 0. The
                // first undo sets it to 1 and rebuilds TouchView from undoBitmap through ADD_VIEW,
                // and a second undo before another stroke or text commit does nothing. Outside
                // modes 1 and 2 the click is ignored.
                case CLICK_UNDO:
                    if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT
                            && undo_times == UNDO_NO_TIMES) {
                        undo_times = UNDO_ONE_TIMES;
                        handler.sendEmptyMessage(ADD_VIEW);
                    } else if (word_paint_flag == CURREENT_EDIT_STATUS_WORD
                            && undo_times == UNDO_NO_TIMES) {
                        undo_times = UNDO_ONE_TIMES;
                        handler.sendEmptyMessage(ADD_VIEW);
                    }

                    break;
                // Reached from the dialog's delete button, or directly from the delete click in
                // stroke mode. A pending edit is saved first, and the marker written after sending
                // (3 for one image, 4 otherwise) tells the save case which delete to queue.
                // Without an edit, the delete is sent directly.
                case DELETE_IMAGE_TIP:
                    // Fetches the list when no click has filled it yet.
                    if (browerpath == null) {
                        browerpath = adapter.getImageArray();
                    }
                    if (browerpath.size() == 1) {
                        if (word_paint_flag == CURREENT_EDIT_STATUS_WORD) {
                            handler.sendEmptyMessage(SAVE_VIEW_WITH_TEXT);
                        }
                        else if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {
                            handler.sendEmptyMessage(SAVE_VIEW_WITH_PAINT);
                        }
                        else {
                            handler.sendEmptyMessage(DELETE_ONE_IMAGE);
                        }
                        word_paint_flag = SAVE_VIEW_WITH_PAINT;
                    } else {
                        if (word_paint_flag == CURREENT_EDIT_STATUS_WORD) {
                            handler.sendEmptyMessage(SAVE_VIEW_WITH_TEXT);
                        }
                        else if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {
                            handler.sendEmptyMessage(SAVE_VIEW_WITH_PAINT);
                        }
                        else {
                            handler.sendEmptyMessage(DELETE_IMAGE);
                        }
                        word_paint_flag = DELETE_IMAGE_TIP;
                    }

                    break;
            }
        }

    };

    /**
     * removeDialog drops the cached dialog, so the next showDialog calls onCreateDialog again and
     * re-runs its undo-button check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        removeDialog(DELETE_IMAGE_TIP);
    }

    /**
     * Compares the vertical travel of a touch on the toolbar strip. Example: down at y 100 and up
     * at y 110 gives 10 > 6, which hides a visible toolbar and shows the hint. A tap with no
     * travel while hidden gives 0 < 6 and shows it. A travel of exactly 6 changes nothing.
     */
    public void ShowToolBar() {

        if ((mTouchEndY - mTouchStartY) > 6
                && toolLayout.getVisibility() == View.VISIBLE) {
            {
                showtoolbar
                        .setBackgroundResource(R.drawable.sns_feedback_preview_toolbar_show);
                toolLayout.setVisibility(View.GONE);
                instanceText.setVisibility(View.VISIBLE);
            }
        } else if ((mTouchEndY - mTouchStartY) < 6
                && toolLayout.getVisibility() == View.GONE) {

            {
                showtoolbar
                        .setBackgroundResource(R.drawable.sns_feedback_preview_toolbar_hide);
                toolLayout.setVisibility(View.VISIBLE);
                instanceText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * browerpath is refreshed first, so every handler case started by this click sees the
     * adapter's current list.
     */
    public void onClick(View v) {
        browerpath = adapter.getImageArray();

        switch (v.getId()) {
            case R.id.sns_feedback_preview_undo:

                handler.sendEmptyMessage(CLICK_UNDO);
                break;

            // The progress bar stays visible until the screen is left. Stroke mode saves and then
            // inserts. Text mode with a snapshot saves text and then inserts; without one it only
            // restarts. No edit mode inserts at once.
            case R.id.sns_feedback_preview_insert:

                progressLayout.setVisibility(View.VISIBLE);
                if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {

                    handler.sendEmptyMessage(SAVE_VIEW_WITH_PAINT_INSERT);
                }
                
                else if (word_paint_flag == CURREENT_EDIT_STATUS_WORD) {
                
                    if (undoBitmap == null) {
                        handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                    } else {
                        
                        handler.sendEmptyMessage(SAVE_VIEW_WITH_TEXT_INSERT);
                        // The text-insert case does not read this marker, and saveWritedBitmap
                        // sets the flag back to 0 once the write finishes.
                        word_paint_flag = SAVE_VIEW_WITH_PAINT_INSERT;
                    }
                } else {

                    handler.sendEmptyMessage(INSERT_IMAGE);
                }
                break;

            // In stroke mode this saves the strokes and restarts, because the flag is still 2 when
            // the paint case reads it. From no edit mode it enters text mode. A click while
            // already in text mode only sets fullscreen.
            case R.id.sns_feedback_preview_word:
                getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (word_paint_flag != CURREENT_EDIT_STATUS_WORD) {
                    if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {
                        
                        handler.sendEmptyMessage(SAVE_VIEW_WITH_PAINT);

                    } else {
                        undo.setVisibility(View.VISIBLE);
                        
                        word_paint_flag = CURREENT_EDIT_STATUS_WORD;
                        
                        // The TouchView is built by the handler after this click returns, with the
                        // flag already set to text mode.
                        handler.sendEmptyMessage(ADD_VIEW);

                        // The toolbar slides out, and PUSH_OUT hides it once the 1000 ms delay has
                        // passed.
                        if (toolLayout.getVisibility() == View.VISIBLE) {
                            toolLayout.setAnimation(AnimationUtils.loadAnimation(this,
                                    R.anim.push_out));
                            handler.sendEmptyMessageDelayed(PUSH_OUT, 1000);

                        }
                    }
                }
                break;

            // From text mode this saves pending text, or restarts when no snapshot exists. From no
            // edit mode it enters stroke mode with a new paint. A click while already in stroke
            // mode only sets fullscreen.
            case R.id.sns_feedback_preview_paint:

                getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (word_paint_flag != CURRENT_EDIT_STATUS_PAINT) {
                    if (word_paint_flag == CURREENT_EDIT_STATUS_WORD) {
                        
                        if (undoBitmap == null) {
                            handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                        } else {
                            handler.sendEmptyMessage(SAVE_VIEW_WITH_TEXT);
                            // Marker written after sending. The text case then sees whatever value
                            // the flag holds once saveWritedBitmap has finished.
                            word_paint_flag = SAVE_VIEW_WITH_PAINT_INSERT;
                        }
                    } else {

                        word_paint_flag = CURRENT_EDIT_STATUS_PAINT;
                        undo.setVisibility(View.VISIBLE);

                        mPaint = new Paint();
                        mPaint.setAntiAlias(true);
                        mPaint.setDither(true);
                        // Opaque red in ARGB, drawn as round-capped strokes.
                        mPaint.setColor(0xFFFF0000);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeJoin(Paint.Join.ROUND);
                        mPaint.setStrokeCap(Paint.Cap.ROUND);
                        // The first true branch wins. Width 8 applies when none of the listed
                        // screen-height flags is set, width 4 to the 960, 1280, 1216 and 1184
                        // flags, and width 3 to the 854, 800 and 480 flags.
                        if (!(UserCardApplication.PHONE_SCREEN_HEIGHT_960
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_1184
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_854
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_800 || UserCardApplication.PHONE_SCREEN_HEIGHT_480)) {
                            mPaint.setStrokeWidth(8);
                        }else if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_1216) {
                            mPaint.setStrokeWidth(4);
                        } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1184){
                            mPaint.setStrokeWidth(4);
                        }else if (UserCardApplication.PHONE_SCREEN_HEIGHT_854
                                || UserCardApplication.PHONE_SCREEN_HEIGHT_800) {
                            mPaint.setStrokeWidth(3);
                        } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_480){
                            mPaint.setStrokeWidth(3);
                        }
                        handler.sendEmptyMessage(ADD_VIEW);

                        if (toolLayout.getVisibility() == View.VISIBLE) {

                            toolLayout.setAnimation(AnimationUtils.loadAnimation(this,
                                    R.anim.push_out));
                            handler.sendEmptyMessageDelayed(PUSH_OUT, 1000);

                        }
                    }
                }

                break;

            // Text mode saves pending text or restarts, and queues no delete. Stroke mode skips
            // the dialog and goes straight to DELETE_IMAGE_TIP. No edit mode asks for confirmation
            // first.
            case R.id.sns_feedback_preview_delete:
                if (word_paint_flag == CURREENT_EDIT_STATUS_WORD) {
                    if (undoBitmap == null) {
                        handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                    } else {
                        handler.sendEmptyMessage(SAVE_VIEW_WITH_TEXT);
                        word_paint_flag = SAVE_VIEW_WITH_PAINT_INSERT;
                    }
                } else if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {
                    handler.sendEmptyMessage(DELETE_IMAGE_TIP);
                } else {
                    showDialog(DELETE_IMAGE_TIP);
                }

                break;
        }
    }

    /**
     * Creates the file, transforms the bitmap through matrices from utils chosen by the
     * screen-height flags and rotateflag, and writes it as a JPEG at quality 80. IO failures are
     * printed here and not rethrown, so callers go on as if the write had succeeded. A completed
     * write also puts word_paint_flag back to 0.
     */
    public void saveWritedBitmap(File f, Bitmap mBitmap) throws IOException {
        try {

            f.createNewFile();

            FileOutputStream fOut = new FileOutputStream(f);
            // Held strongly: a garbage collection could clear a weak reference before compress.
            AtomicReference<Bitmap> scaled;

            // For a rotated picture, matrix 3 is applied first. On the listed high-resolution
            // flags, the same per-flag matrix as the unrotated branch is then applied to that
            // result; on other screens matrix 3 is the only step.
            if (rotateflag == IMAGE_ROTATE) {

                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(mBitmap, 0, 0,
                            mBitmap.getWidth(), mBitmap.getHeight(),
                            utils.imageScaleRotation(3), true));
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            scaled.get(), 0, 0, scaled.get().getWidth(), scaled.get()
                                    .getHeight(), utils
                                    .imageScaleRotation(7), true));
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(mBitmap, 0, 0,
                            mBitmap.getWidth(), mBitmap.getHeight(),
                            utils.imageScaleRotation(3), true));
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            scaled.get(), 0, 0, scaled.get().getWidth(), scaled.get()
                                    .getHeight(), utils
                                    .imageScaleRotation(6), true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(3),
                            true));
                }
                // Cleared so a later save of a non-overflowing picture is not rotated again; only
                // a new TouchView sets it.
                rotateflag = IMAGE_NO_ROTATE;
            } else {
                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(7),
                            true));
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(6),
                            true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(10),
                            true));
                }
            }
            // FileOutputStream has already truncated the file, so the JPEG replaces the old image
            // at the same path.
            scaled.get().compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            fOut.flush();
            fOut.close();
            System.gc();
            word_paint_flag = CURRENT_EDIT_STATUS_NO;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Editing surface for one image. mPicture is the scaled picture drawn underneath, sr is the
     * editing bitmap that mCanvas draws into, and mPath is the stroke in progress.
     */
    public class TouchView extends View {
        /**
         * Last touch point. In text mode it is the clamped EditText position where addTextToView
         * draws the text; in stroke mode it is the end of the current path.
         */
        private float mX, mY;
        /**
         * Moves shorter than 10 px on both axes do not extend the path.
         */
        private static final float TOUCH_TOLERANCE = 10;
        private Path mPath;
        private Paint mBitmapPaint;
        private Canvas mCanvas;
        /**
         * Opened only when the picture comes from the file, and closed at the end of the
         * constructor.
         */
        private InputStream is = null;
        private int mICount = 0;
        private Bitmap mPicture;
        private Bitmap mSource;
        private Bitmap mBitmap;
        private WeakReference<Bitmap> mSourceRef, undowr;
        private SoftReference<Bitmap> sr;

        private Context context;

        /**
         * Loads the source from undoBitmap or the file, scales it into mPicture with a per-flag
         * matrix from utils, and prepares the sr bitmap that mCanvas draws into. If the picture
         * exceeds screen_width (width in portrait, height in landscape), sr starts as a matrix-0
         * copy of mPicture and both rotate markers are set. Otherwise sr is a blank ARGB_8888
         * bitmap with mPicture drawn into it.
         */
        public TouchView(Context c) {
            super(c);
            context = c;
            try {
                // Undo path: start from the last snapshot instead of the file. Clearing
                // editLayout drops the old TouchView and any open EditText before the replacement
                // is added.
                if (undoBitmap != null) {
                    editLayout.removeAllViews();
                    mSource = undoBitmap;
                } else {
                    is = new FileInputStream(bitmapPath);
                    mSource = BitmapFactory.decodeStream(is);
                }
                // The bitmap is reached through mSourceRef while mPicture is built. Once mSource
                // is nulled, only undoBitmap or the weak reference still points at it.
                mSourceRef = new WeakReference<Bitmap>(mSource);
                mSource = null;
                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    mPicture = Bitmap.createBitmap(mSourceRef.get(), 0, 0, mSourceRef.get()
                            .getWidth(), mSourceRef.get().getHeight(),
                            utils.imageScaleRotation(2), true);
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    mPicture = Bitmap.createBitmap(mSourceRef.get(), 0, 0, mSourceRef.get()
                            .getWidth(), mSourceRef.get().getHeight(),
                            utils.imageScaleRotation(1), true);
                } else {
                    mPicture = Bitmap.createBitmap(mSourceRef.get(), 0, 0, mSourceRef.get()
                            .getWidth(), mSourceRef.get().getHeight(),
                            utils.imageScaleRotation(10), true);
                }

                if (FeedbackBrowerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    if (mPicture.getWidth() > screen_width) {
                        rotateflag = IMAGE_ROTATE;
                        roate = 1;
                        mBitmap = Bitmap.createBitmap(mPicture, 0, 0,
                                mPicture.getWidth(), mPicture.getHeight(),
                                utils.imageScaleRotation(0), true);
                    } else {
                        mBitmap = Bitmap.createBitmap(mPicture.getWidth(),
                                mPicture.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                } else if (FeedbackBrowerActivity.this.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mPicture.getHeight() > screen_width) {
                        rotateflag = IMAGE_ROTATE;
                        roate = 1;
                        mBitmap = Bitmap.createBitmap(mPicture, 0, 0,
                                mPicture.getWidth(), mPicture.getHeight(),
                                utils.imageScaleRotation(0), true);
                    } else {
                        mBitmap = Bitmap.createBitmap(mPicture.getWidth(),
                                mPicture.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                }

                // mBitmap is nulled once sr and mCanvas hold the editing bitmap, so strokes and
                // text all land in the bitmap returned by sr.get().
                sr = new SoftReference<Bitmap>(mBitmap);
                mBitmap = null;
                mCanvas = new Canvas(sr.get());
                mPath = new Path();
                mBitmapPaint = new Paint(Paint.DITHER_FLAG);

                if (FeedbackBrowerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mPicture.getWidth() > screen_width) {
                        mCanvas.drawBitmap(Bitmap.createBitmap(
                                mPicture.getWidth(), mPicture.getHeight(),
                                Bitmap.Config.ARGB_8888), 0, 0, mBitmapPaint);
                    } else {
                        mCanvas.drawBitmap(mPicture, 0, 0, mBitmapPaint);
                    }
                } else if (FeedbackBrowerActivity.this.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mPicture.getHeight() > screen_width) {
                        mCanvas.drawBitmap(Bitmap.createBitmap(
                                mPicture.getWidth(), mPicture.getHeight(),
                                Bitmap.Config.ARGB_8888), 0, 0, mBitmapPaint);
                    } else {
                        mCanvas.drawBitmap(mPicture, 0, 0, mBitmapPaint);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Closing is kept in its own try, so a failed close is only printed and does not undo
            // the loading done above.
            try {
                if (is != null) {
                    is.close();
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Draws the scaled picture, then the editing bitmap over it. In stroke mode it also draws
         * the stroke still in progress, which exists only in mPath until touch_up bakes it in.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mPicture, 0, 0, mBitmapPaint);
            canvas.drawBitmap(sr.get(), 0, 0, mBitmapPaint);

            if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {

                canvas.drawPath(mPath, mPaint);
            }

        }

        /**
         * First snapshots the editing bitmap through a per-flag matrix into undoBitmap and resets
         * undo_times, so an undo returns to the state before this text. Then, if an EditText
         * exists, its text is drawn into mCanvas at (mX, mY) and the box is removed. roate is
         * consumed by the first snapshot after an overflowing load and set back to 0.
         */
        private void addTextToView(){
            undo_times = UNDO_NO_TIMES;
            AtomicReference<Bitmap> scaled;
            if (roate == 1) {
                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(4), true));  
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(5), true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(3), true));
                }
                roate = 0;
            } else {
                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(7), true));
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(6), true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(10), true));
                }
            }
            // The new snapshot replaces the old one, so only one step of undo is ever available.
            undoBitmap = null;
            undoBitmap = scaled.get();

            Resources res = getResources();
            int edit_width = res
                    .getDimensionPixelSize(R.dimen.feedback_edit_width);
            int edit_height = res
                    .getDimensionPixelSize(R.dimen.feedback_edit_height);
            int edit_interval = res
                    .getDimensionPixelSize(R.dimen.feedback_edit_interval);
            int word_interval = res
                    .getDimensionPixelSize(R.dimen.feedback_preview_word_instance);
       
            if (edit != null && edit.getText() != null) {
                edit.setPadding(0, 0, 5, 0);
                bugText = edit.getText().toString();
                if (bugText.trim() != "") {
                    // TextUtil is given the text, the point (mX, mY), the spacing and size
                    // dimensions, the colour 0xFF0000, and the screen height minus mY. For
                    // example, a box at y 300 on a 1280 px screen passes 980.
                    textUtils = new TextUtil(bugText, (int) mX, (int) mY,
                            edit_interval,
                            utils.getScreenHeight(FeedbackBrowerActivity.this)
                                    - (int) mY, 0, 0xFF0000, edit_width,
                                    edit_height, word_interval);
                    textUtils.InitText();
                    textUtils.DrawText(mCanvas);
                }
                // Removing the EditText leaves the committed text visible only through the bitmap.
                editLayout.removeView(edit);
                invalidate();
            }
        
        }
        
        /**
         * Snapshots the editing bitmap into undoBitmap before the stroke changes it, as
         * addTextToView does. Undo stays hidden until touch_up, and a fresh path starts at the
         * touch point.
         */
        private void touch_start(float x, float y) {
            undo_times = UNDO_NO_TIMES;
            AtomicReference<Bitmap> scaled;
            if (roate == 1) {
                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(4), true));  
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(5), true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(3), true));
                }
                roate = 0;
            } else {
                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(7), true));
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(6), true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            sr.get(), 0, 0, sr.get().getWidth(),
                            sr.get().getHeight(), utils
                                    .imageScaleRotation(10), true));
                }
            }
            undoBitmap = null;
            undoBitmap = scaled.get();
            undo.setVisibility(View.GONE);

            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Curves to the midpoint of the last and new points, using the last point as
                // control. Example: last (100,100) and new (120,104) give dx 20 ≥ 10, so the curve
                // ends at (110,102).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }

        /**
         * Extends the path to the last accepted point, draws it into mCanvas so it stays in sr,
         * and shows undo again.
         */
        private void touch_up() {
            undo.setVisibility(View.VISIBLE);
            mPath.lineTo(mX, mY);
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
            // kill this so we don't double draw
            mPath.reset();
        }

        /**
         * Returning true for every event keeps the move and up events coming after the down.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A text-mode tap first commits any open box through addTextToView, then
                    // places a new EditText at the tap point, clamped so it fits on screen.
                    if (word_paint_flag == CURREENT_EDIT_STATUS_WORD) {
                        Resources res = getResources();
                        int edittext_width = res
                                .getDimensionPixelSize(R.dimen.feedback_edittext_width);
                        int edittext_height = res
                                .getDimensionPixelSize(R.dimen.feedback_edittext_height);
                        int edittext_interval = res
                                .getDimensionPixelSize(R.dimen.feedback_edittext_save);
                        addTextToView();
                        mX = x;
                        mY = y;

                        edit = new EditText(this.context);
                        edit.setBackgroundResource(R.drawable.text_edit_background);

                        editWidth = edittext_width;
                        editHeight = edittext_height;
                        saveHeight = edittext_interval;
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(editWidth,
                                editHeight);
                        editLayout.addView(edit, lp);
                        edit.setGravity(Gravity.TOP);

                        edit.setFocusable(true);
                        // Example: screen width 720, box width 300 and a tap at x 600 give 720 -
                        // 600 = 120 < 300, so mX becomes 420. Both orientation branches compute
                        // the same value.
                        if (utils
                                .getScreenWidth(FeedbackBrowerActivity.this)
                                - mX < editWidth) {

                            if (FeedbackBrowerActivity.this.getResources()
                                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                mX = utils
                                        .getScreenWidth(FeedbackBrowerActivity.this)
                                        - editWidth;
                            } else {
                                mX = utils
                                        .getScreenWidth(FeedbackBrowerActivity.this)
                                        - editWidth;
                            }

                        }
                        // Vertical clamp that also keeps saveHeight free at the bottom. Example:
                        // height 1280, saveHeight 100, box height 200 and a tap at y 1100 give 80
                        // < 200, so mY becomes 980.
                        if (utils
                                .getScreenHeight(FeedbackBrowerActivity.this)
                                - saveHeight - mY < editHeight) {

                            if (FeedbackBrowerActivity.this.getResources()
                                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                mY = utils
                                        .getScreenHeight(FeedbackBrowerActivity.this)
                                        - saveHeight - editHeight;
                            } else {
                                mY = utils
                                        .getScreenHeight(FeedbackBrowerActivity.this)
                                        - saveHeight - editHeight;
                            }
                        }
                        edit.setX(mX);
                        edit.setY(mY);
                        final InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        edit.setSingleLine(false);

                        // Enter commits the text into the bitmap, and back saves and restarts,
                        // each on key down only. Returning false lets the EditText still handle
                        // the key.
                        edit.setOnKeyListener(new OnKeyListener() {

                            @Override
                            public boolean onKey(View v, int keyCode,
                                    KeyEvent event) {
                                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                    return false;
                                }
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    addTextToView();
                                }
                                else
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                       
                                        handler.sendEmptyMessage(SAVE_VIEW_WITH_TEXT);
                                        word_paint_flag = SAVE_VIEW_WITH_PAINT_INSERT;
                                }
                                else if (keyCode == KeyEvent.KEYCODE_DEL) {
                                    // Keeps focus in the box while characters are deleted.
                                    edit.requestFocus();

                                }
                                return false;
                            }
                        });

                        // Gaining focus shows the soft keyboard and hides undo. Losing it hides
                        // the keyboard and shows undo again.
                        edit.setOnFocusChangeListener(new OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {

                                if (edit.isFocused()) {
                                    undo.setVisibility(View.GONE);
                                    imm.toggleSoftInput(0,
                                            InputMethodManager.SHOW_IMPLICIT);

                                } else {
                                    imm.hideSoftInputFromWindow(edit
                                            .getWindowToken(), 2);
                                    undo.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    } else {
                        // In any mode other than text, a tap starts a stroke snapshot and path.
                        // Only stroke mode extends and bakes the stroke on move and up.
                        touch_start(x, y);
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {
                        touch_move(x, y);
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {
                        touch_up();
                    }

                    invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Records where a touch on the toolbar strip starts and ends, and lets ShowToolBar decide on
     * release. Returning true is needed to receive ACTION_UP.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                mTouchEndX = event.getX();
                mTouchEndY = event.getY();
                ShowToolBar();
                break;
        }

        return true;
    }

    /**
     * Only the first back press is handled, ignoring repeats. Text mode saves text, or restarts
     * without a snapshot. Stroke mode saves strokes. The flag is then forced to 0 before any
     * handler case runs, so both save cases end in a plain restart. Other keys return false after
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (word_paint_flag == CURREENT_EDIT_STATUS_WORD) {
                if (undoBitmap == null) {
                    handler.sendEmptyMessage(SAVE_PICTURE_FINISH);
                } else {
                    handler.sendEmptyMessage(SAVE_VIEW_WITH_TEXT);
                    word_paint_flag = SAVE_VIEW_WITH_PAINT_INSERT;
                }
            }
            if (word_paint_flag == CURRENT_EDIT_STATUS_PAINT) {
                handler.sendEmptyMessage(SAVE_VIEW_WITH_PAINT);
                word_paint_flag = SAVE_VIEW_WITH_TEXT_INSERT;
            }
            word_paint_flag = CURRENT_EDIT_STATUS_NO;
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // The only place positions is set, so it follows the Gallery selection, including
        // selections made by SELECTED_POSITION.
        positions = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Same transformation and JPEG write as saveWritedBitmap. It creates the file only when it is
     * missing and clears undoBitmap, so the next TouchView loads from the file. It leaves
     * word_paint_flag as the sender set it. IO failures are printed and not rethrown.
     */
    public void savePaintedBitmap(File f, Bitmap mBitmap) throws IOException {
        try {

            if (f.exists() == false) {
                f.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(f);

            AtomicReference<Bitmap> scaled;

            if (rotateflag == IMAGE_ROTATE) {

                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(mBitmap, 0, 0,
                            mBitmap.getWidth(), mBitmap.getHeight(),
                            utils.imageScaleRotation(3), true));
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            scaled.get(), 0, 0, scaled.get().getWidth(), scaled.get()
                                    .getHeight(), utils
                                    .imageScaleRotation(7), true));
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(mBitmap, 0, 0,
                            mBitmap.getWidth(), mBitmap.getHeight(),
                            utils.imageScaleRotation(3), true));
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            scaled.get(), 0, 0, scaled.get().getWidth(), scaled.get()
                                    .getHeight(), utils
                                    .imageScaleRotation(6), true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(3),
                            true));
                }
                rotateflag = IMAGE_NO_ROTATE;
            } else {
                if (UserCardApplication.PHONE_SCREEN_HEIGHT_960
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1280
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1216
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1184) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(7),
                            true));
                } else if (UserCardApplication.PHONE_SCREEN_HEIGHT_1920
                        || UserCardApplication.PHONE_SCREEN_HEIGHT_1776) {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(6),
                            true));
                } else {
                    scaled = new AtomicReference<Bitmap>(Bitmap.createBitmap(
                            mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
                                    .getHeight(), utils.imageScaleRotation(10),
                            true));
                }
            }
            scaled.get().compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            undoBitmap = null;
            fOut.flush();
            fOut.close();
            System.gc();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the delete confirmation. The labels swap with isGlobalVersion, and each listener
     * checks the same flag, so the button showing the sns_feedback_info_ok text is the one that
     * sends DELETE_IMAGE_TIP. The other button only closes the dialog. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog mDialog = null;
        String dialog_ok_button;
        String dialog_cancel_button;
        if (utils.isGlobalVersion()) {
            dialog_ok_button = getResources().getText(
                    R.string.sns_feedback_info_ok).toString();
            dialog_cancel_button = getResources().getText(
                    R.string.sns_feedback_brower_cancel).toString();

        } else {
            dialog_ok_button = getResources().getText(
                    R.string.sns_feedback_brower_cancel).toString();
            dialog_cancel_button = getResources().getText(
                    R.string.sns_feedback_info_ok).toString();

        }
        switch (id) {
            case DELETE_IMAGE_TIP:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(
                        this);
                deleteBuilder.setTitle(getResources().getText(
                        R.string.sns_feedback_info_noserverconnect));
                deleteBuilder
                        .setMessage(getResources().getText(
                                R.string.sns_feedback_brower_deleteimage_v2));
                deleteBuilder.setPositiveButton(
                        dialog_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (utils.isGlobalVersion()) {

                                    handler.sendEmptyMessage(DELETE_IMAGE_TIP);

                                }
                            }
                        });
                deleteBuilder.setNegativeButton(
                        dialog_cancel_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (!utils.isGlobalVersion()) {
                                    handler.sendEmptyMessage(DELETE_IMAGE_TIP);

                                }
                            }
                        });
                // Runs only when the dialog is built, which showDialog does once until onPause
                // removes it.
                if (undo.getVisibility() == View.GONE) {
                    undo.setVisibility(View.VISIBLE);
                }
                mDialog = deleteBuilder.create();

                break;

            default:
                break;
        }
        return mDialog;
    }
}
