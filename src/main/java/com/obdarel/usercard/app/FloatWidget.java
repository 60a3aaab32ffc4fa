/*
 * Floating view that the user drags vertically. Every touch updates a shared
 * WindowManager.LayoutParams, always with x = 0, and pushes it to the window manager; dragging
 * also hides FloatWidgetActivity's UI.
 */
package com.obdarel.usercard.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obdarel.usercard.feedback.FloatWidgetActivity;

public class FloatWidget extends LinearLayout {
	private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private static final String TAG = "FloatWidget";
	/**
	 * The params come from UserCardApplication, so position changes made here modify that shared
	 * object.
	 */
	private WindowManager.LayoutParams wmParams = ((UserCardApplication)getContext().getApplicationContext()).getMywmParams();
	private LayoutInflater mlayout;
	public static int moveflag = 0;
	FloatWidgetActivity floatWidgetActivity;
	public FloatWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private Context context;
	public FloatWidget(Context context) {
		super(context);
		this.context = context;
		mlayout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recomputed for every event, before the action is handled, as the raw screen y minus a
		// fixed offset.
		this.y = (event.getRawY() - 25.0F);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch offset inside the view; subtracting it keeps the view from jumping under the
			// finger.
			mTouchStartY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition();
			mTouchStartY =  0;
			mTouchStartX =  0;
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
		    floatWidgetActivity = new FloatWidgetActivity();
			floatWidgetActivity.hide(getContext().getApplicationContext());
			break;
		}
		return true;

	}

	/**
	 * Example: a raw y of 525, touched 40 px into the view, gives y = 500 and window y = 460.
	 */
	public void updateViewPosition() {
		wmParams.x = 0;
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(this, wmParams);
	}

}
