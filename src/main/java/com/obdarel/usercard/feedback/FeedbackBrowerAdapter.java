/*
 * Supplies a Gallery with the jpg files found in FeedbackOutboxBean's current feedback directory.
 * The path list is built once in the constructor, so files added later appear only in a new
 * adapter. getView decodes the file at each position into a newly created ImageView and never
 * reuses convertView.
 */
package com.obdarel.usercard.feedback;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FeedbackOutboxBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedbackBrowerAdapter extends BaseAdapter{
	private Context mcontext;
	private FeedbackOutboxBean bean;
	private FrameLayout layout;
	private CollectFeedbackUtils utils;
	List<String> browerPath = null;

	public FeedbackBrowerAdapter(Context c) {
		mcontext = c;
		bean = new FeedbackOutboxBean(mcontext);
		// getImageArray never returns null, so an unreadable or missing directory yields a count
		// of 0 rather than a failure in getCount.
		browerPath = getImageArray();
		utils = new CollectFeedbackUtils(c);
	}

	@Override
	public int getCount() {
		return browerPath.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item size depends on orientation: landscape uses feedback_gallery_height as the width
		// and gallery_land_width as the height, while portrait uses feedback_gallery_width by
		// feedback_gallery_height.
		Resources res = mcontext.getResources();
		int gallery_width = res.getDimensionPixelSize(R.dimen.feedback_gallery_width);
		int gallery_height = res.getDimensionPixelSize(R.dimen.feedback_gallery_height);
		int rio_gallery_land_width = res.getDimensionPixelSize(R.dimen.gallery_land_width);
		ImageView image = new ImageView(mcontext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		if (mcontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			image.setLayoutParams(new Gallery.LayoutParams(gallery_height, rio_gallery_land_width));
		} else {
			image.setLayoutParams(new Gallery.LayoutParams(gallery_width, gallery_height));
		}
		File file = new File(browerPath.get(position));
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// decodeStream gives null for a file it cannot decode, leaving the view blank; a
			// missing file is only logged, and a blank view is still returned.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			WeakReference<Bitmap> bitmapWeak = new WeakReference<Bitmap>(bitmap);
			Bitmap map = bitmapWeak.get();
			image.setImageBitmap(map);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				System.gc();
			}
		}
		return image;
	}

	/**
	 * the method to get all image files from currenFeedbackDir
	 * 
	 * @return the list of image file path
	 */
	public List<String> getImageArray() {
		String feedbackDir = bean.getCurrenFeedbackDir();
		List<String> array = new ArrayList<String>();
		File file = new File(feedbackDir);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String picPath = files[i].getPath();
				// Only the last three characters are compared, case-sensitively: "a.jpg" is kept,
				// while "a.JPG" and "a.jpeg" are skipped.
				String imgPostfix = picPath.substring(picPath.length() - 3, picPath.length());
				if (imgPostfix.equals("jpg")) {
					array.add(picPath);
				}
			}
		} else {
			array = new ArrayList<String>();
		}
		return array;
	}
}
