/*
 * Builds a floating feedback toolbar and a full-screen animation overlay as separate WindowManager
 * windows, then opens the home screen and finishes the activity, leaving both windows in place.
 * Toolbar clicks only post message codes to the handler. The handler saves bubble-hint flags in
 * shared preferences, opens the feedback activities, or runs a capture chain. In that chain,
 * BUBBLE_SCREENSHOT leads to SCREENSHOT_LOG_SHOW, which calls takeScreenShot. That method binds a
 * service, saves the returned bytes as a jpg, recreates the overlay and posts STARTANIM, and the
 * animation's finish callback re-enables capture. The static sActivity lets doOrientationChanged
 * rebuild the toolbar after the activity is gone.
 */
package com.obdarel.usercard.feedback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.aidl.IScreenShot;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FeedbackFilePath;
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.FloatWidget;
import com.obdarel.usercard.app.LogThread;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.app.UserCardApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements the animation listener so STARTANIM can pass this instance to startAnim as the object
 * that receives onAnimFinish.
 */
public class FloatWidgetActivity extends Activity implements
		ScreenShotAnimView.OnAnimFinishListenster {
	private static final String TAG = "FloatWidgetActivity";
	/**
	 * Message codes for the handler below. They only need to be distinct from one another, since
	 * they are compared in its switch.
	 */
	private static final int BUBBLE_INSERT = 1209;
	private static final int BUBBLE_BROWER = 1208;
	private static final int BUBBLE_SHOW = 1;
	private static final int INSERT_FULL_GONE_IMAGE = 1202;
	private static final int INSERT_FULL_IMAGE = 1201;
	private static final int BUBBLE_SCREENSHOT = 1210;
	/**
	 * Preference keys for the hint bubbles. A stored value of 1 means that hint has been passed;
	 * any other value keeps the hint pending.
	 */
	private static final String DRAGGING_BUBBLE = "dragging";
	private static final String SAVE_BUBBLE = "savebubble";
	private static final String PAINT_BUBBLE = "paintbubble";
	private static final String SCREENSHOT_BUBBLE = "screenshotbubble";
	private static final int TOOLBAR_HIDE = 1211;
	private static final int STARTANIM = 1207;
	private static final int SCREENSHOT_LOG_SHOW = 1203;
	/**
	 * Set when the capture service connects and cleared when it disconnects.
	 */
	IScreenShot mIScreenShotService;
	private List<String> browerpath;
	/**
	 * Holds the last captured image. It is written in takeScreenShot's connection callback and
	 * read by STARTANIM to build the animation bitmap, so STARTANIM has to run after that
	 * callback.
	 */
	private byte[] bytes;
	private String currentimagepath;
	/**
	 * These bubble views are static and are reassigned by each createFloatWidget call, so hide()
	 * and the handler always act on the most recently built toolbar.
	 */
	private static TextView dragging;
	private static TextView screenshotbubble;
	private static TextView savebubble;
	private static TextView paintbubble;
	String savepath;

	private FeedbackOutboxBean bean;
	private ImageView brower;

	private float mTouchStartY;
	private float x;
	private float y;

	private WindowManager wm = null;

	public FloatWidget mFloatWidget = null;
	private PopupWindow scbubblepopup;
	private PopupWindow draggingpopup;
	private PopupWindow savepopup;

	/**
	 * Goes false when a capture starts and back to true in onAnimFinish or in the
	 * SCREENSHOT_LOG_SHOW catch block. While it is false, capture clicks are ignored.
	 */
	private boolean mReadyToScreenshot = true;

	private int screen_rotate;

	private ImageView imageView;
	private ScreenShotAnimView mAnimView;
	private FrameLayout floatframe;
	private LinearLayout floatwindow;
	private RelativeLayout floatwindows;
	private ImageView left;
	private float mTouchStartX;
	private WindowManager.LayoutParams wmParams = null;
	private FloatWidget floatwidget;

	Object mLock = new Object();

	private CollectFeedbackUtils utils;
	/**
	 * Set in onCreate so doOrientationChanged can still reach the widget and WindowManager after
	 * finish() has run.
	 */
	public static FloatWidgetActivity sActivity;

	/**
	 * A Handler built with no Looper argument uses the constructing thread's looper, so every case
	 * here runs on the UI thread and can change views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Same as INSERT_FULL_IMAGE, except that it leaves the floating widget's visibility
			// unchanged.
			case INSERT_FULL_GONE_IMAGE:
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						CollectFeedbackUtils.SCREENSHOT_BUBBLE_ISSHOW_FLAG, CollectFeedbackUtils.SCREENSHOT_BUBBLE_NO_SHOW);
				Intent intent = new Intent(getApplicationContext(),
						FeedbackBrowerActivity.class);
				startActivity(intent);
				Toast.makeText(
						getApplicationContext(),
						getResources().getText(
								R.string.sns_feedback_full_prompt).toString(),

						Toast.LENGTH_SHORT).show();
				break;
			// Reached from SCREENSHOT_LOG_SHOW when the image limit is hit. It hides the
			// screenshot hint, opens the browser activity with a prompt and hides the toolbar.
			case INSERT_FULL_IMAGE:
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						CollectFeedbackUtils.SCREENSHOT_BUBBLE_ISSHOW_FLAG, CollectFeedbackUtils.SCREENSHOT_BUBBLE_NO_SHOW);
				Intent intents = new Intent(getApplicationContext(),
						FeedbackBrowerActivity.class);

				FloatWidgetActivity.this.startActivity(intents);
				Toast.makeText(
						getApplicationContext(),
						getResources().getText(
								R.string.sns_feedback_full_prompt).toString(),
						Toast.LENGTH_SHORT).show();
				mFloatWidget.setVisibility(View.GONE);
				break;
				case SCREENSHOT_LOG_SHOW :
					synchronized(mLock){
						try{
						// The log thread starts before the count check, so logs are collected even
						// when the capture is refused.
						new LogThread(getApplicationContext()).start();
							// A total of 18 images or more routes to INSERT_FULL_IMAGE; a lower
							// total goes on to capture.
							if ((bean.getScreenshotImageCount() + bean
									.getOutboxImageCount()) >= 18) {
								handler.sendEmptyMessage(INSERT_FULL_IMAGE);
								
							} else {
								// Sleeping here blocks this handler's thread, which is the UI
								// thread. An InterruptedException falls into the catch below.
								Thread.sleep(118);
								takeScreenShot();
							}
						}catch (Exception e) {
							mReadyToScreenshot = true;
							mFloatWidget.setVisibility(View.VISIBLE);
						}
					}
					break;
			// Marks the save and paint hints as passed, collapses the frame and opens the info
			// activity.
			case BUBBLE_INSERT : 
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						SAVE_BUBBLE, 1);
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						PAINT_BUBBLE, 1);
				floatframe.setVisibility(View.GONE);
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						CollectFeedbackUtils.SCREENSHOT_BUBBLE_ISSHOW_FLAG, CollectFeedbackUtils.SCREENSHOT_BUBBLE_NO_SHOW);
					savebubble.setVisibility(View.GONE);
					paintbubble.setVisibility(View.GONE);
					Intent insertintent = new Intent(
							getApplicationContext(),
							CollectFeedBackInfoActivity.class);

					FloatWidgetActivity.this.startActivity(insertintent);
					mFloatWidget.setVisibility(View.GONE);
					// The image list is read after the activity has started. An empty list only
					// adds a toast; it does not stop the activity.
					browerpath = utils.getImageArray();
					if (browerpath.size() == 0) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getText(
										R.string.sns_feedback_float_no_image_tip).toString(),
								Toast.LENGTH_LONG).show();
					}
				break;
			case BUBBLE_SCREENSHOT:
				if (mReadyToScreenshot) {
					mReadyToScreenshot = false;
					screenshotbubble.setVisibility(View.GONE);
					mFloatWidget.setVisibility(View.GONE);
					SharedPreferenceUtil.saveInt(getApplicationContext(),
							SCREENSHOT_BUBBLE, 1);
					// When both the save and paint hints are already passed, they stay hidden.
					// Otherwise they appear only after the dragging hint is passed.
					if (SharedPreferenceUtil.readInt(getApplicationContext(),
							SAVE_BUBBLE) == 1
							&& SharedPreferenceUtil.readInt(
									getApplicationContext(), PAINT_BUBBLE) == 1) {
						savebubble.setVisibility(View.GONE);
						paintbubble.setVisibility(View.GONE);
					} else {
						if (SharedPreferenceUtil.readInt(
								getApplicationContext(), DRAGGING_BUBBLE) == 1) {

							savebubble.setVisibility(View.VISIBLE);
							paintbubble.setVisibility(View.VISIBLE);
						}
					}
					// Low storage ends the capture here: a toast is shown, the toolbar is hidden
					// and the screenshot hint is turned off, and no capture message is sent.
					if(utils.isStorageLow()){
						 Toast.makeText(
								 getApplicationContext(),
						    			getApplicationContext().getResources()
						    					.getString(R.string.sns_feedback_spaceIsLow_content), Toast.LENGTH_LONG).show();	
						 mFloatWidget.setVisibility(View.GONE);
						 SharedPreferenceUtil.saveInt(getApplicationContext(),
									CollectFeedbackUtils.SCREENSHOT_BUBBLE_ISSHOW_FLAG, CollectFeedbackUtils.SCREENSHOT_BUBBLE_NO_SHOW);
					}else{
						handler.sendEmptyMessage(SCREENSHOT_LOG_SHOW);
					}
				}
				break;
			case BUBBLE_BROWER:
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						SAVE_BUBBLE, 1);
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						PAINT_BUBBLE, 1);
				savebubble.setVisibility(View.GONE);
				paintbubble.setVisibility(View.GONE);
				floatframe.setVisibility(View.GONE);
				SharedPreferenceUtil.saveInt(getApplicationContext(),
						CollectFeedbackUtils.SCREENSHOT_BUBBLE_ISSHOW_FLAG, CollectFeedbackUtils.SCREENSHOT_BUBBLE_NO_SHOW);
				// With zero screenshots only a toast appears and the toolbar stays visible.
				// Otherwise the browser activity opens and the toolbar is hidden.
				if (bean.getScreenshotImageCount() == 0) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources()
									.getString(R.string.sns_feedback_float_no_image), Toast.LENGTH_LONG).show();
				} else {
					Intent browerintent = new Intent(getApplicationContext(),FeedbackBrowerActivity.class);
					FloatWidgetActivity.this.startActivity(browerintent);
					mFloatWidget.setVisibility(View.GONE);
			}
				break;
			// Chooses the animation's target rectangle and bitmap scale width from the display
			// size. When floatframe is visible, the top edge is utils.getCoordinate(wmParams.y) +
			// bubbleheight; when it is hidden, wmParams.y is used as is. For example, a 480x800
			// display with the frame hidden calls startAnim(left, wmParams.y, width, height,
			// animaBitmap(bytes, 480)).
			case STARTANIM:
				Resources res = getResources();
				int left = res.getDimensionPixelSize(R.dimen.animtargetleft);
				int width = res
						.getDimensionPixelSize(R.dimen.animtargetwidth);
				int height = res.getDimensionPixelSize(R.dimen.animtargetheight);
				int bubbleheight = res.getDimensionPixelSize(R.dimen.animbubbleheight);
				int rio_screen_width = res.getDimensionPixelSize(R.dimen.rio_phone_width);
				int rio_screen_height = res.getDimensionPixelSize(R.dimen.rio_phone_height);
				int land_width = res.getDimensionPixelSize(R.dimen.land_animtargetwidth);
				int land_height = res.getDimensionPixelSize(R.dimen.land_animtargetheight);
				// Only this branch uses the landscape target size. Because && binds tighter than
				// ||, the next condition reads as (480 and 854) or (480 and 800).
				if ((wm.getDefaultDisplay().getWidth() == rio_screen_width)
						&& (wm.getDefaultDisplay().getHeight() == rio_screen_height)) {
					if(floatframe.getVisibility() == View.VISIBLE){
						if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
							mAnimView.startAnim(FloatWidgetActivity.this, left,utils.getCoordinate(wmParams.y) + bubbleheight,
									land_width, land_height,
									utils.animaBitmap(bytes,rio_screen_width), FloatWidgetActivity.this);
						}else{
							mAnimView.startAnim(FloatWidgetActivity.this, left,utils.getCoordinate(wmParams.y) + bubbleheight,
									width, height,
									utils.animaBitmap(bytes,rio_screen_width), FloatWidgetActivity.this);
						}
					}else{
						mAnimView.startAnim(FloatWidgetActivity.this, left, wmParams.y,
								width, height,
								utils.animaBitmap(bytes,rio_screen_width), FloatWidgetActivity.this);
					}
				} else if((wm.getDefaultDisplay().getWidth() == 480)
						&& (wm.getDefaultDisplay().getHeight() == 854)
						||(wm.getDefaultDisplay().getWidth() == 480)
						&& (wm.getDefaultDisplay().getHeight() == 800)){
					if(floatframe.getVisibility() == View.VISIBLE){
						mAnimView.startAnim(FloatWidgetActivity.this, left,utils.getCoordinate(wmParams.y) + bubbleheight,
								width, height,
								utils.animaBitmap(bytes,480), FloatWidgetActivity.this);
					}else{
						mAnimView.startAnim(FloatWidgetActivity.this, left, wmParams.y,
								width, height,
								utils.animaBitmap(bytes,480), FloatWidgetActivity.this);
					}
				} else {
					if(floatframe.getVisibility() == View.VISIBLE){
						mAnimView.startAnim(FloatWidgetActivity.this, left,utils.getCoordinate(wmParams.y) + bubbleheight,
								width, height,
								utils.animaBitmap(bytes,rio_screen_width), FloatWidgetActivity.this);
					}else{
						mAnimView.startAnim(FloatWidgetActivity.this, left, wmParams.y,
								width, height,
								utils.animaBitmap(bytes,rio_screen_width), FloatWidgetActivity.this);
					}
				}
				break;

			 // Opens the info activity and hides the toolbar without touching the hint flags or
			 // the image list.
			 case TOOLBAR_HIDE:
				 SharedPreferenceUtil.saveInt(getApplicationContext(),
							CollectFeedbackUtils.SCREENSHOT_BUBBLE_ISSHOW_FLAG, CollectFeedbackUtils.SCREENSHOT_BUBBLE_NO_SHOW);
				Intent toolintent = new Intent(getApplicationContext(),
						CollectFeedBackInfoActivity.class);

				 FloatWidgetActivity.this.startActivity(toolintent);
				 mFloatWidget.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		};
	};

	/**
	 * Binds through the application context, so the binding does not depend on this finished
	 * activity. An explicit component is set only when the SDK level is exactly LOLLIPOP; other
	 * levels resolve the service by action alone.
	 */
	private void takeScreenShot() {
		Intent intent = new Intent();
		intent.setAction("com.jrd.action.ACTION_TAKESCREENSHOT");
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
			intent.setClassName("com.obdarel.usercardservice",
					"com.obdarel.usercardservice.TakeScreenShotService");
		}
		getApplicationContext().bindService(intent,
				new ServiceConnection() {

					@Override
					public void onServiceDisconnected(ComponentName name) {
						mIScreenShotService = null;
					}

					public void onServiceConnected(ComponentName componentname,
							IBinder ibinder) {
						mIScreenShotService = IScreenShot.Stub
								.asInterface(ibinder);
						try {
							bytes = mIScreenShotService.takeScreenshot();
							// Removing the dashes from this pattern gives a 14-digit name. Two
							// captures in the same second get the same name, and FileOutputStream
							// overwrites the earlier file.
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd-HH-mm-ss");
							String imagedates = simpleDateFormat
									.format(new Date(System.currentTimeMillis()))
									.replace("-", "");
							getFile(bytes, bean.getCurrenFeedbackDir(),imagedates);
							currentimagepath = getImagePath();
							mFloatWidget.setVisibility(View.VISIBLE);
							// createAnimView replaces mAnimView with a newly added overlay.
							// STARTANIM, posted 100 ms later, animates that new view.
							createAnimView();
							handler.sendEmptyMessageDelayed(STARTANIM, 100);

						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// Unbinds inside the callback after a single capture, so every capture
						// click binds the service again.
						getApplicationContext().unbindService(this);
					}

				}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * bean and utils are created before createFloatWidget because the click handlers use them. The
	 * windows added here stay on screen after finish(), because they were added through the
	 * application context's WindowManager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.float_widget);
		bean = new FeedbackOutboxBean(getApplicationContext());
		utils = new CollectFeedbackUtils(getApplicationContext());
		floatwidget = new FloatWidget(getApplicationContext());
		mAnimView = new ScreenShotAnimView(getApplicationContext());
		mAnimView.setVisibility(View.INVISIBLE);
		savepath = FeedbackFilePath.getFeedbackDirs(getApplicationContext());
		imageView = (ImageView) findViewById(R.id.clipimage);
		imageView.setImageResource(R.drawable.ic_launcher);
		sActivity = this;
		createFloatWidget();
		createAnimView();
		Intent it = new Intent();  
		it.setAction(Intent.ACTION_MAIN);  
		it.addCategory("android.intent.category.HOME");  
		startActivity(it);  
		finish();  

	}

	/**
	 * Each call adds another full-screen window and points mAnimView at it; onAnimFinish removes
	 * only the latest one.
	 */
	private void createAnimView() {
		mAnimView = new ScreenShotAnimView(getApplicationContext());
		// These locals hide the fields of the same names, so the toolbar's wmParams, which
		// STARTANIM reads, is not changed here.
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Left/top gravity with x and y at 0 and the full display size places the overlay's origin
		// at the screen's top-left corner.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = wm.getDefaultDisplay().getWidth();
		wmParams.height =  wm.getDefaultDisplay().getHeight();
		mAnimView.setVisibility(View.GONE);
		wm.addView(mAnimView, wmParams);
	}

	@SuppressWarnings("deprecation")
	public void createFloatWidget() {
		mFloatWidget = (FloatWidget) getLayoutInflater().inflate(
				R.layout.feedback_float, null);
		floatframe = (FrameLayout) mFloatWidget
				.findViewById(R.id.sns_feedback_float_framelayout);
		floatwindows = (RelativeLayout) mFloatWidget
				.findViewById(R.id.sns_feedback_float_linearlayout);
		brower = (ImageView) mFloatWidget
				.findViewById(R.id.sns_feedback_float_brower);
		LinearLayout screenshot = (LinearLayout) mFloatWidget
				.findViewById(R.id.sns_feedback_float_screenshot_touch);
		LinearLayout save = (LinearLayout) mFloatWidget
				.findViewById(R.id.sns_feedback_float_insert_touch);
		LinearLayout finish = (LinearLayout) mFloatWidget
				.findViewById(R.id.sns_feedback_float_enter_touch);
		dragging = (TextView) mFloatWidget
				.findViewById(R.id.sns_feedback_float_dragging);
		screenshotbubble = (TextView) mFloatWidget
				.findViewById(R.id.sns_feedback_float_screenshotbubble);
		savebubble = (TextView) mFloatWidget
				.findViewById(R.id.sns_feedback_float_savebubble);
		paintbubble = (TextView) mFloatWidget
				.findViewById(R.id.sns_feedback_float_paintbubble);
		brower.setImageResource(R.drawable.sns_float_widget_left);

		// All four bubbles start hidden. The dragging hint then shows until it is passed, and the
		// screenshot hint shows after that until the first capture.
		screenshotbubble.setVisibility(View.GONE);
		savebubble.setVisibility(View.GONE);
		dragging.setVisibility(View.GONE);
		paintbubble.setVisibility(View.GONE);

		if (SharedPreferenceUtil.readInt(getApplicationContext(),
				DRAGGING_BUBBLE) != 1) {
			dragging.setVisibility(View.VISIBLE);
		}
		if (SharedPreferenceUtil.readInt(getApplicationContext(),
				DRAGGING_BUBBLE) == 1
				&& SharedPreferenceUtil.readInt(getApplicationContext(),
						SCREENSHOT_BUBBLE) != 1) {
			screenshotbubble.setVisibility(View.VISIBLE);
		}

		brower.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				handler.sendEmptyMessage(BUBBLE_BROWER);		
			}
		});
		
		screenshot.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(BUBBLE_SCREENSHOT);
			}
		});
		save.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(BUBBLE_INSERT);
			}
		});
		finish.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(TOOLBAR_HIDE);
			}
		});
		wm = (WindowManager) getApplicationContext().getSystemService(
				WINDOW_SERVICE);
		// 更新浮动窗口位置参数
		wmParams = ((UserCardApplication) getApplication()).getMywmParams();
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 调整悬浮窗显示的停靠位置为水平居中置顶
		wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		wmParams.x = 0;
		// 设置悬浮窗口长宽数据
		Resources res = getResources();
		int rio_screen_width = res.getDimensionPixelSize(R.dimen.rio_phone_width);
		int rio_screen_height = res.getDimensionPixelSize(R.dimen.rio_phone_height);
		int float_screenshot_height = res.getDimensionPixelSize(R.dimen.float_screenshot_height);
		int float_screenshot_width = res.getDimensionPixelSize(R.dimen.float_screenshot_width);
		int screen_width = res.getDimensionPixelSize(R.dimen.screen_width);
		// Both sizes must differ for the first branch. If only the width matches the rio width,
		// the else branch runs and uses the fixed screen_width.
		if ((wm.getDefaultDisplay().getWidth() != rio_screen_width)
				&& (wm.getDefaultDisplay().getHeight() != rio_screen_height)) {
			wmParams.y = wm.getDefaultDisplay().getHeight();
			wmParams.width = wm.getDefaultDisplay().getWidth();
			// When all three hints are passed, the frame collapses and the window height is
			// float_screenshot_height. Otherwise the float_screenshot_width dimension is used as
			// the height.
			if (SharedPreferenceUtil.readInt(getApplicationContext(),
					DRAGGING_BUBBLE) == 1
					&& SharedPreferenceUtil.readInt(getApplicationContext(),
							SCREENSHOT_BUBBLE) == 1
					&& SharedPreferenceUtil.readInt(getApplicationContext(),
							SAVE_BUBBLE) == 1) {
				floatframe.setVisibility(View.GONE);
				wmParams.height = float_screenshot_height;
			} else {
				wmParams.height = float_screenshot_width;
			}
		} else {
			wmParams.y = wm.getDefaultDisplay().getHeight();
			wmParams.width = screen_width;
			if (SharedPreferenceUtil.readInt(getApplicationContext(),
					DRAGGING_BUBBLE) == 1
					&& SharedPreferenceUtil.readInt(getApplicationContext(),
							SCREENSHOT_BUBBLE) == 1
					&& SharedPreferenceUtil.readInt(getApplicationContext(),
							SAVE_BUBBLE) == 1) {
				floatframe.setVisibility(View.GONE);
				wmParams.height = float_screenshot_height;
			} else {
				wmParams.height = float_screenshot_width;
			}
		}
		// doOrientationChanged removes the previous widget window before calling this method
		// again.
		wm.addView(mFloatWidget, wmParams);
	}

	/**
	 * Writes the bytes as <fileName>.jpg, and mkdir creates only the last directory level. The
	 * same bytes are decoded to set the brower thumbnail. Errors are printed and not rethrown, and
	 * the streams are closed in finally.
	 */
	public void getFile(byte[] bfile, String filePath,String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdir();
			}
			file = new File(filePath + File.separator + fileName + ".jpg");
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bfile, 0,
					bfile.length);
			WeakReference<Bitmap> wr = new WeakReference<Bitmap>(bitmap);
			brower.setImageBitmap(wr.get());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
				System.gc();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Returns the path of the last entry from listFiles. If the directory is empty or cannot be
	 * listed, the earlier value of currentimagepath is returned unchanged, and that value may be
	 * null.
	 */
	public String getImagePath() {
		String currentpaths = FeedbackFilePath
				.getFeedbackDirs(FloatWidgetActivity.this);
		File file = new File(currentpaths);
		try {
			if (!file.exists()) {
				file.mkdir();
			}
			File[] files = file.listFiles();
			if (files != null
					&& files.length != 0) {
				currentimagepath = currentpaths + File.separator
						+ files[files.length - 1].getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentimagepath;
	}

	/**
	 * Only the first call has an effect. It records the dragging hint as passed and replaces that
	 * bubble with the screenshot hint. Once the flag is 1, later calls do nothing.
	 */
	public void hide(Context context) {
		if (SharedPreferenceUtil.readInt(context, DRAGGING_BUBBLE) != 1) {
			SharedPreferenceUtil.saveInt(context, DRAGGING_BUBBLE, 1);
			dragging.setVisibility(View.GONE);
			screenshotbubble.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimFinish() {
		mAnimView.setVisibility(View.GONE);
		wm.removeView(mAnimView);
		mReadyToScreenshot = true;
	}

	/**
	 * This rebuilds the widget with the new display size. The old view's window is removed first.
	 */
	public static void doOrientationChanged() {
		// Runs only while the widget is visible; a hidden widget is left as it is.
		if(sActivity != null && sActivity.mFloatWidget != null && sActivity.mFloatWidget.getVisibility() == View.VISIBLE){
			sActivity.wm.removeView(sActivity.mFloatWidget);
			sActivity.createFloatWidget();
		}
	}
}
