/*
 * Feeds the outbox list from three parallel arrays read once from a new FeedbackOutboxBean in the
 * constructor, so changed data needs a new adapter. Each row shows the problem text, the date with
 * a failure label when needed, and either a downsampled thumbnail or a default drawable.
 */
package com.obdarel.usercard.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.FeedbackOutboxBean;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class FeedbackOutboxAdapter extends BaseAdapter{
	/**
	 * A date string of exactly this length marks a failed report.
	 */
	public static final int sendfailLength = 11;
	private Context mcontext;
	private LayoutInflater mInflater;
	String[] outboximage;
	String[] outboxproblem;
	String[] outboxdate;
	FeedbackOutboxBean bean;
	private InputStream is;
	
	public FeedbackOutboxAdapter(Context c)
	{
		mcontext = c;
		bean = new FeedbackOutboxBean(mcontext);
		mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		outboximage=bean.getoutboxImage();
		outboxproblem=bean.getoutboxproblem();
		outboxdate=bean.getoutboxdate();
	}
	@Override
	public int getCount() {
		// Row count comes from the image array; the problem and date arrays must be at least as
		// long.
		return outboximage.length;
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; the activity maps taps to reports by position in its own
		// directory list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows cache their views in a ViewHolder tag so recycled rows skip the findViewById
		// lookups.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.feedback_outbox_list, null);
			holder = new ViewHolder();
			holder.problem = (TextView)convertView.findViewById(R.id.feedback_outbox_list_problem);
			holder.date = (TextView)convertView.findViewById(R.id.feedback_outbox_list_date);
			holder.result = (TextView)convertView.findViewById(R.id.feedback_outbox_list_send_result);
			holder.image = (ImageView)convertView.findViewById(R.id.feedback_outbox_list_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(outboxproblem[position]==null)
			holder.problem.setText("");
		else
			holder.problem.setText(outboxproblem[position]);
		// Every branch sets the result label, so a recycled row never keeps a stale failure label.
		if(outboxdate[position]==null){
			holder.result.setText("");
			holder.date.setText("");
		} else if(outboxdate[position].length()==sendfailLength) {
			// A failed report's date carries a one-character prefix
			holder.result.setText(mcontext.getResources().getString(R.string.sns_feedback_outbox_report_failed));
			holder.date.setText(outboxdate[position].substring(1));
		} else {
			holder.result.setText("");
			holder.date.setText(outboxdate[position]);
		}
		
		// An empty path shows the default drawable; entries must not be null, or equals throws.
		if(outboximage[position].equals("")){
			holder.image.setImageResource(R.drawable.sns_float_widget_left);
		}
		else{
            try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, for example 1080x1920 becomes
				// 270x480. A file that cannot be decoded yields null, which leaves the image
				// empty.
				options.inSampleSize = 4;
				Bitmap mPhoto = BitmapFactory.decodeFile(outboximage[position], options);
				WeakReference<Bitmap> wr = new WeakReference<Bitmap>(mPhoto);
				holder.image.setImageBitmap(wr.get());
            }catch(Exception e){
        		e.printStackTrace();
        	}finally{
        		System.gc();
        	}
			
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView problem;
		TextView date;
		TextView result;
		ImageView image;
	}

}
