/*
 * Lists the outbox folders in a multi-choice list and deletes the chosen ones from disk. onCreate
 * sets up the action bar and list, and refreshData attaches a fresh adapter; onCreateOptionsMenu
 * inflates the action view that holds the select-all box, the selected count, the back icon and
 * the delete icon. Row clicks and the select-all box both write into the adapter's selectedMap,
 * and updateSelectedCount recounts it after each change. The delete icon calls deleteallOutbox
 * when select-all is checked and deleteOutbox otherwise. Both delete each folder's files before
 * the folder, and blank FeedbackFilePath.commonoutboxpath when a deleted folder has the same name.
 */
package com.obdarel.usercard.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FeedbackFilePath;
import com.obdarel.usercard.app.FeedbackOutboxBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeedbackDeleteOutboxActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	private CheckBox checkbox;
	// Set to 1 when the "select all" box is unchecked by an item click, so the other selections are kept
	private int checkflag = 0;
	private FeedbackOutboxBean bean;
	private ImageView deleteimage, backhome;
	private TextView selectedcount;
	private List<String> outboxlists;
	private FeedbackDeleteOutboxAdapter adapter;
	private List<String> deleteList;
	private static final String TAG = "FeedbackDeleteOutboxActivity";
	private ListView outboxlist;
	private int checkNum;
	private CollectFeedbackUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every branch enables the home button; only a global version on Lollipop shows the up
		// arrow with an empty title, and the others hide the title instead.
		ActionBar actionBar = getActionBar();
        utils = new CollectFeedbackUtils(this);
        if (utils.isGlobalVersion()) {
            if(Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP){
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("");
            }else{
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }else{
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
		setContentView(R.layout.feedback_delete_outbox);
		bean = new FeedbackOutboxBean(this);
		outboxlist = (ListView) findViewById(R.id.feedback_delete_outbox_list);
		// Which rows are selected is read from adapter.selectedMap, not from the ListView's own
		// checked items.
		outboxlist.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		outboxlist.setOnItemClickListener(this);
		refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_delete_outbox_success:
			Intent intent = new Intent(this, FeedbackOutboxActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.sns_feedback_delete_outbox_bin:
			if (checkbox.isChecked()) {
				deleteallOutbox();
			} else {

				deleteOutbox();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A new adapter builds a new selectedMap with every position false, so calling this after a
	 * delete also clears the selection; positions in that map index into outboxlists.
	 */
	private void refreshData() {
		outboxlists = bean.getOutboxDirs();
		adapter = new FeedbackDeleteOutboxAdapter(this);
		outboxlist.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "delset is size " + adapter.delset.size());
		// checkbox and deleteimage are assigned in onCreateOptionsMenu, so this handler relies on
		// the menu having been built.
		if (checkbox.isChecked()) {
			checkflag = 1;
		}
		// The ViewHolder comes from the tag set in the adapter's getView; the toggled box state is
		// then stored under this position.
		FeedbackDeleteOutboxAdapter.ViewHolder views = (FeedbackDeleteOutboxAdapter.ViewHolder) view.getTag();
		views.checkbox.toggle();
		adapter.selectedMap.put(position, views.checkbox.isChecked());
		adapter.notifyDataSetChanged();
		// Example: with three rows, two selected, clicking the third leaves no false value, so
		// select-all becomes checked, which fires onCheckedChanged and marks every row.
		if (adapter.selectedMap.containsValue(false)) {
			checkbox.setChecked(false);
		} else {
			checkbox.setChecked(true);
			adapter.delset.add(outboxlists.get(position));
		}
		// This runs after setChecked above, so it overrides the disabled icon that
		// onCheckedChanged sets when select-all is unchecked.
		if (adapter.selectedMap.containsValue(true)) {
				deleteimage.setEnabled(true);
		} else {
			deleteimage.setEnabled(false);
		}
		updateSelectedCount();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking marks every row and adds every folder path to delset. Unchecking clears all
		// rows only when checkflag is 0, meaning the user unchecked the box directly.
		if (checkbox.isChecked()) {
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.selectedMap.put(i, true);
				adapter.delset.add(outboxlists.get(i));
			}
			checkflag = 0;
			deleteimage.setEnabled(true);
		} else {
			if (checkflag == 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.selectedMap.put(i, false);
				}
				checkflag = 0;
			}
			// delset is emptied in both cases; getView adds back the selected paths of the rows it
			// draws.
			adapter.delset.clear();
			deleteimage.setEnabled(false);
		}
		updateSelectedCount();
		adapter.notifyDataSetChanged();
	}

	private void dataChanged() {
		adapter.notifyDataSetChanged();
		updateSelectedCount();
	}

	public void deleteallOutbox() {
	    // Only the last path component of this file is used, compared after trimming against each
	    // deleted folder's name.
	    File currentFile = new File(FeedbackFilePath.commonoutboxpath);
		for (int j = 0; j < outboxlists.size(); j++) {
			File dirfile = new File(outboxlists.get(j));
			File[] files = dirfile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Files go first because File.delete removes a directory only when it is
					// empty; listFiles gives null for a non-directory or on an I/O error, and the
					// folder delete is still tried then.
					File file = new File(dirfile + File.separator
							+ files[i].getName());
					file.delete();
				}
				dirfile.delete();
			} else {
				dirfile.delete();
			}
			
			if (dirfile.getName().trim().equals(currentFile.getName().trim())) {
			  FeedbackFilePath.commonoutboxpath="";
			}
		}
		// When every folder is gone, this opens the feedback entry screen and closes this one.
		Intent intent = new Intent(this, CollectFeedBackInfoActivity.class);
		startActivity(intent);
		this.finish();
	}

	public void deleteOutbox() {
		deleteList = new ArrayList<String>();
		// Every position has an entry from the adapter's initSelection, so unboxing get(position)
		// below never meets null.
		Set<Integer> key = adapter.selectedMap.keySet();
		Iterator<Integer> it = key.iterator();
		while (it.hasNext()) {
			int position = it.next();
			if (adapter.selectedMap.get(position) == true) {
				deleteList.add(outboxlists.get(position));
			}
			Log.d(TAG, "map is " + position
					+ adapter.selectedMap.get(position));
		}
      
	    File currentFile = new File(FeedbackFilePath.commonoutboxpath);
	    for (int j = 0; j < deleteList.size(); j++) {
			File dirfile = new File(deleteList.get(j));
			File[] files = dirfile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = new File(dirfile + File.separator
							+ files[i].getName());
					file.delete();
				}
				dirfile.delete();
			} else {
				dirfile.delete();
			}
			if (dirfile.getName().trim().equals(currentFile.getName().trim())) {
				FeedbackFilePath.commonoutboxpath="";
			}
		}
		// The new adapter resets the selection, so the count shown below becomes empty.
		refreshData();
		updateSelectedCount();
	}

	/**
	 * Rebuilds deleteList from selectedMap and shows its size. Example: two of five rows selected
	 * shows "2"; with none selected the text is set to "".
	 */
	public void updateSelectedCount() {
		deleteList = new ArrayList<String>();
		Set<Integer> key = adapter.selectedMap.keySet();
		Iterator<Integer> it = key.iterator();
		while (it.hasNext()) {
			int position = it.next();
			if (adapter.selectedMap.get(position) == true) {
				deleteList.add(outboxlists.get(position));
			}
			Log.d(TAG, "map is " + position
					+ adapter.selectedMap.get(position));
		}
		if (deleteList.size() == 0) {
			selectedcount.setText("");
		} else {
			selectedcount.setText(deleteList.size() + "");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu item id 1 with an empty title is always shown as an action view; its widgets are
		// stored in fields here.
		MenuItem menuItem = menu.add(0, 1, 1, "");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setActionView(R.layout.deleteoutbox_acton_view);
		View menuview = menuItem.getActionView();
		checkbox = (CheckBox) menuview
				.findViewById(R.id.feedback_delete_outbox_title);
		selectedcount = (TextView) menuview
				.findViewById(R.id.feedback_delete_outbox_count);
		backhome = (ImageView) menuview
				.findViewById(R.id.feedback_delete_outbox_success);
		deleteimage = (ImageView) menuview
				.findViewById(R.id.sns_feedback_delete_outbox_bin);
		// On a global version running Lollipop, the up arrow set in onCreate replaces the back
		// icon, and onOptionsItemSelected handles it.
		if(utils.isGlobalVersion() && Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP){
			backhome.setVisibility(View.GONE);
		}
		
		checkbox.setOnCheckedChangeListener(this);
		deleteimage.setOnClickListener(this);
		backhome.setOnClickListener(this);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(utils.isGlobalVersion() && Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP){
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing FeedbackOutboxActivity and
	            // removes the activities above it.
	            Intent intent = new Intent(this, FeedbackOutboxActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            
	            break;
	        }
		}
        return super.onOptionsItemSelected(item);
    }
}
