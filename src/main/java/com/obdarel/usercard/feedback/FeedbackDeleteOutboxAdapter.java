/*
 * Supplies the rows of the delete-outbox list from arrays and a folder list read once from
 * FeedbackOutboxBean at construction, all indexed by the same position. selectedMap holds one
 * Boolean per position, starting false, and the activity writes to it on clicks and select-all.
 * getView draws each row's problem text, date, failed-send label, thumbnail and checkbox, and
 * updates delset for the rows it draws.
 */
package com.obdarel.usercard.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.FeedbackOutboxBean;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedbackDeleteOutboxAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	String[] outboximage;
	String[] outboxproblem;
	String[] outboxdate;
	FeedbackOutboxBean bean;
	private List<String> outlists;
	private int positions;
	private InputStream is;
	public Set<String> delset;
	// Date length of a report whose sending failed (one leading marker character)
	public static final int sendfailLength = 11;
	/**
	 * Keyed by list position; the activity reads and writes it directly.
	 */
	public HashMap<Integer, Boolean> selectedMap;

	public FeedbackDeleteOutboxAdapter(Context context) {
		this.mcontext = context;
		bean = new FeedbackOutboxBean(mcontext);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		outboximage = bean.getoutboxImage();
		outboxproblem = bean.getoutboxproblem();
		outboxdate = bean.getoutboxdate();
		outlists = bean.getOutboxDirs();
		delset = new HashSet<String>();
		selectedMap = new HashMap<Integer, Boolean>();
		initSelection();
	}

	private void initSelection() {
		for (int i = 0; i < outlists.size(); i++) {
			selectedMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		// The count comes from the folder list, so the image, problem and date arrays are indexed
		// up to the same size.
		return outlists.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed by position only; no item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their ViewHolder in the tag, which the activity's onItemClick also
		// reads.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.feedback_outbox_delete_list, null);
			holder = new ViewHolder();
			holder.problem = (TextView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_problem);
			holder.date = (TextView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_date);
			holder.result = (TextView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_send_result);
			holder.image = (ImageView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_image);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.feedback_delete_outbox_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (outboxproblem[position] == null) {
			holder.problem.setText("");
		} else {
			holder.problem.setText(outboxproblem[position]);
		}
		// Example: an 11-character date shows the failure label and the 10 characters after the
		// first; any other length is shown whole with a blank result.
		if (outboxdate[position].length() == sendfailLength) {
			holder.result.setText(mcontext.getResources().getString(
					R.string.sns_feedback_outbox_report_failed));
			holder.date.setText(outboxdate[position].substring(1));
		} else {
			holder.result.setText("");
			holder.date.setText(outboxdate[position]);
		}
		// An empty image path shows the default drawable instead of decoding a file.
		if (outboximage[position].equals("")) {
			holder.image.setImageResource(R.drawable.sns_float_widget_left);
		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height, so one
				// sixteenth of the pixels.
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(outboximage[position],
						options);
				WeakReference<Bitmap> wr = new WeakReference<Bitmap>(bitmap);
				// The local bitmap is still strongly held here, so get() returns the decoded
				// bitmap, or null if decodeFile failed.
				holder.image.setImageBitmap(wr.get());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
		}

		// Set on every bind, because a recycled view still carries the checkbox state of the row
		// it showed before.
		holder.checkbox.setChecked(selectedMap.get(position));
		if (selectedMap.get(position)) {
			delset.add(outlists.get(position));
		} else {
			delset.remove(outlists.get(position));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView problem;
		TextView result;
		TextView date;
		ImageView image;
		CheckBox checkbox;
	}
}
