/*
 * Plays a short animation in which a screenshot shrinks and slides toward a target rectangle over
 * 21 frames. startAnim sets up the buffers and per-frame steps, then starts AnimThread, which
 * draws each frame into an off-screen bitmap. Handler messages make the UI thread repaint the view
 * and, at the end, hide it, call the listener and recycle both bitmaps. The thread and onDraw take
 * turns through two volatile flags: the thread waits for mReady before drawing, and onDraw only
 * copies the bitmap when mReadyToDraw is set.
 */
package com.obdarel.usercard.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.obdarel.usercard.R;

public class ScreenShotAnimView extends View {
	private static final String TAG = "ScreenShotAnimView";
	/**
	 * Field initializers run after super(context), so getContext() already returns the view's
	 * context here.
	 */
	private WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);    
	
	/**
	 * Frames are indexed 0 to 20, so the scale and offset steps below divide by TOTALFRAME - 1 =
	 * 20.
	 */
	private static final int TOTALFRAME = 21;
	private static final int ANIMINTERVAL = 35;
	private static final int ANIMTOTALTIME = 700;
	private static final int MSGREDRAW = 0x10001;
	private static final int MSGANIMFINISH = 0x10002;
	
	private OnAnimFinishListenster mListener;
	
	private boolean mExit = false;
	private AnimThread mThread;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private int mTargetX = 0;
	private int mTargetY = 0;
	private int mDeltaX = 0;
	private int mDeltaY = 0;
	private int mTargetWidth = 0;
	private int mTargetHeight = 0;
	
	private int mWidth;
	private int mHeight;
	
	private double mBmWidth;
	private double mBmHeight;
	
	int mCurrentIndex = 0;
	
	double mXScaleRate = 1d;	
	double mYScaleRate = 1d;	
	
	/**
	 * Set by onDraw once a frame is on screen and cleared by the thread before it draws the next
	 * one, so the thread never overwrites a frame that has not yet been shown.
	 */
	private volatile boolean mReady = false;
	private volatile boolean mReadyToDraw = true;
	
	private Bitmap mOriginalBitmap;
	
	public ScreenShotAnimView(Context context) {
		super(context);
	}
	
	interface OnAnimFinishListenster {
		void onAnimFinish();
	}
	
	public void startAnim(Context context, int left, int top, int width, int height,Bitmap screenshot, OnAnimFinishListenster listener) {
		mWidth = wm.getDefaultDisplay().getWidth();
		mHeight = wm.getDefaultDisplay().getHeight();

		Resources res = context.getResources();
		int marginTop = res.getDimensionPixelSize(R.dimen.animmargintop);
		int maxbottom = res.getDimensionPixelSize(R.dimen.animmaxbottom);
		int clipheight = res.getDimensionPixelSize(R.dimen.animclipheight);
		
		// Clamps top to the range 0 to maxbottom, then moves it down by marginTop.
		if (top < 0) 
			top = 0;
		else if (top > maxbottom)
			top = maxbottom;
		top += marginTop;
		mBitmap = Bitmap.createBitmap(mWidth ,mHeight,Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		Matrix m = new Matrix();
		m.setScale(1.0f, 1.0f);
		// Drops the top clipheight rows of the screenshot; screenshot must be taller than clipheight or
		// createBitmap throws.
		mOriginalBitmap = Bitmap.createBitmap(screenshot,0,clipheight,screenshot.getWidth(),screenshot.getHeight() - clipheight, m, false);
		this.setVisibility(View.VISIBLE);
		// screenshot is recycled here, so the caller must not use it after this call.
		if (screenshot != null && !screenshot.isRecycled())
			screenshot.recycle();
		mExit = false;
		mListener = listener;
		this.setVisibility(View.VISIBLE);
		mCurrentIndex = 0;
		// Works out the per-frame factor whose 20th power is the target/full ratio. For example, a
		// 540 px target on a 1080 px display gives 0.5, and 0.5^(1/20) is about 0.966, so frame 20
		// is drawn at scale 0.5.
		mXScaleRate = width * 1d / mWidth;
		mYScaleRate = height * 1d / mHeight;
		mXScaleRate = Math.pow(mXScaleRate, 1d / (TOTALFRAME - 1));
		mYScaleRate = Math.pow(mYScaleRate, 1d / (TOTALFRAME  - 1));
		mTargetWidth = width;
		mTargetHeight = height;
		mTargetX = left;
		mTargetY = top;
		// The move from the screenshot's centre to the target's centre, split into 20 integer
		// steps. For example, left 100, width 540 and a 1080 px screenshot give (100+270-540)/20 =
		// -170/20, which truncates to -8, so the last frame lands at -160.
		mDeltaX = (mTargetX + mTargetWidth / 2 - mOriginalBitmap.getWidth() / 2 ) / (TOTALFRAME - 1);
		mDeltaY = (mTargetY + mTargetHeight / 2 - mOriginalBitmap.getHeight() / 2) / (TOTALFRAME - 1);

		mThread = new AnimThread();
		// Set to true before the thread starts, so the first frame is drawn without waiting for an
		// onDraw.
		mReady = true;
		mThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Copies the buffer only when the thread has marked a new frame. Once it has, it hands the
		// turn back to the thread by setting mReady.
		if(mReadyToDraw) {
			mReadyToDraw = false;
			if (mBitmap != null && !mBitmap.isRecycled()) {
				canvas.drawBitmap(mBitmap, 0, 0, mPaint);
				mReady = true;
			}
		}
	}

	/**
	 * The no-argument Handler uses the looper of the thread that creates the view, so invalidate
	 * and the finish steps run on the UI thread, not in AnimThread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {
			case MSGREDRAW:
				// Drops any repaint requests still queued, so several frames produced quickly
				// cause only one invalidate.
				mHandler.removeMessages(MSGREDRAW);
				invalidate();
				break;
			case MSGANIMFINISH:
				mHandler.removeMessages(MSGANIMFINISH);
				setVisibility(View.GONE);
				// The listener runs before the bitmaps are recycled, so it can still run while
				// both are valid.
				if (mListener != null)
					mListener.onAnimFinish();
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}
				if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
					mOriginalBitmap.recycle();
					mOriginalBitmap = null;
				}
			}
		}
	};
	private Paint mPaint = new Paint();

	class AnimThread extends Thread {

		@Override
		public void run() {
			// mCurrentIndex is a field, not a local variable, so the frame counter is shared with
			// startAnim, which resets it to 0.
			for (;mCurrentIndex < TOTALFRAME;) {
                if (mCanvas != null) {
                   // wait until the previous frame has been drawn
                   while (!mReady) {
                       try {
                           sleep(10);
                       } catch (Exception e) {
                           
                       }
                   }
                	mReady = false;
                	// Wipes the buffer with CLEAR, then switches to SRC, so the scaled screenshot
                	// replaces the pixels instead of blending with the previous frame.
                	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    mCanvas.drawPaint(mPaint);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    Matrix m = new Matrix();
    				// Frame 0 gets scale 1.0, the full screenshot, and each later frame multiplies
    				// the scale by the per-frame rate.
    				float sx = (float)Math.pow(mXScaleRate, mCurrentIndex * 1d);
    				float sy = (float)Math.pow(mYScaleRate, mCurrentIndex * 1d);
    				m.setScale(sx, sy);
    				Bitmap tempBitmap = Bitmap.createBitmap(mOriginalBitmap,0,0,mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight(), m, false);
    				// Places the scaled bitmap so its centre sits on the original centre moved by
    				// mDeltaX and mDeltaY times the frame index.
    				int left = mOriginalBitmap.getWidth() / 2 + mDeltaX * mCurrentIndex - tempBitmap.getWidth() / 2;
    				int top = mOriginalBitmap.getHeight() / 2 + mDeltaY * mCurrentIndex - tempBitmap.getHeight() / 2;
    				if (tempBitmap != null ) {
    					mCanvas.drawBitmap(tempBitmap, left, top, mPaint);
                        tempBitmap.recycle();
    				}
    				mReadyToDraw = true;
    				if (mHandler != null)
    					mHandler.sendEmptyMessage(MSGREDRAW);
                }
				
				mCurrentIndex++;
				try {
				    
				    // After the first two frames (index 1 and 2 once incremented), the pause is 52
				    // ms; every later frame waits ANIMINTERVAL, 35 ms.
				    if (mCurrentIndex <= 2)
	                    sleep(52);
	                else
	                	sleep(ANIMINTERVAL);
				} catch (Exception e) {
					
				}
			}
			// Posted only after all 21 frames, so hiding the view and recycling the bitmaps happen
			// after the last repaint request.
			if (mHandler != null)
				mHandler.sendEmptyMessage(MSGANIMFINISH);
		}
	}
}
