/*
 * Lists saved feedback reports, one directory each, and lets the user reopen one or clear them
 * all. Every time the screen comes to the front, the list is rebuilt: FeedbackOutboxBean supplies
 * the outbox directories and a new FeedbackOutboxAdapter is attached. Tapping a row parses that
 * report's XML with FeedbackOutboxSax and stores its problem text in shared preferences. It then
 * restores the report's files as the working feedback, opens CollectFeedBackInfoActivity and
 * finishes. The action-bar item opens a popup whose entry shows a confirmation dialog; confirming
 * posts a message to the handler, which deletes the outbox directories and returns to
 * JrdUserCardActivity.
 */
package com.obdarel.usercard.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FeedbackFilePath;
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.FeedbackOutboxSax;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FeedbackOutboxActivity extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener,AdapterView.OnItemLongClickListener {
    private ListView outboxlist;
    private FeedbackOutboxAdapter adapter;
    private FeedbackOutboxBean bean;
    private String outboxarray[];
    private final static String TAG = "FeedbackOutboxActivity";
	private final static int MENU_SHOW = 0;
	private static final int CLEAR_OUTBOX_REPORT = 1201;
	private static final int POPWINDOW_WIDTH = 500 ;
	private static final int POPWINDOW_HEIGHT = 136 ;
	private static final int POPWINDOW_BOTTOM = 1559;
    private List<String> outboxarraylist;
    private String suggestcontent = "";
	private SAXParser parser = null;
	private InputStream stream = null;
	private File dirfile;
	private String clickItempath = "";
	private String clickItemxmlpath = "";
	private File clickItemxmlFile;
	private static final String FAIL_FLAG = "fail";
	private CollectFeedbackUtils utils;
	private PopupWindow previewbubble;
	private static final String SUGGEST_RECODE = "suggestrecord";
    private int mScreenHeight;
    private WindowManager wm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because both the action-bar setup below and onCreateDialog branch on its
        // isGlobalVersion result.
        utils = new CollectFeedbackUtils(this);
        ActionBar  actionbar=getActionBar();
		// Global builds on Lollipop get the standard up arrow without the home icon, and on other
		// SDK levels a back logo acting as the home button; either way the tap arrives as
		// android.R.id.home.
		if(utils.isGlobalVersion())  {
       	  if(Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP){
       		  actionbar.setDisplayHomeAsUpEnabled(true);
       		  actionbar.setDisplayShowHomeEnabled(false);
       	  }
       	  else{
       	  actionbar.setLogo(R.drawable.sns_feedback_back);
       	  actionbar.setDisplayHomeAsUpEnabled(false);
       	  actionbar.setHomeButtonEnabled(true);
       	  }
		}
		else{
       	    actionbar.setDisplayHomeAsUpEnabled(true);
       	    actionbar.setHomeButtonEnabled(true);
		}
       actionbar.setTitle(R.string.sns_feedback_outbox_outbox);
       
        
        setContentView(R.layout.feedback_outbox);
        bean = new FeedbackOutboxBean(this);
        outboxlist=(ListView)findViewById(R.id.feedback_outbox_list);
        // Only initialises the field; refreshData and onItemClick read the directory list again
        // before using it.
        outboxarraylist = bean.getOutboxDirs();
        outboxlist.setOnItemClickListener(this);
        outboxlist.setOnItemLongClickListener(this);
        // Kept for showMenu, which reads the screen height each time the popup opens.
        wm = (WindowManager) getApplicationContext().getSystemService(
				WINDOW_SERVICE);
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    	// Rebuilding here refreshes the list whenever the activity returns to the front, for
    	// example after the delete screen opened by a long press.
    	refreshData();
	}
    
	private void refreshData()
    {
		outboxarraylist = bean.getOutboxDirs();
        // A new adapter is needed because the adapter copies the bean's arrays in its constructor
        // and never reloads them.
        adapter = new FeedbackOutboxAdapter(this);
        outboxlist.setAdapter(adapter);
    }  
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// The clear-all item is added only when there is at least one dated report; with an empty
    	// array the action bar stays empty.
    	if (bean.getoutboxdate().length != 0) {
    		createmenu(menu);	
	}
        return true;
    }

	public void createmenu(Menu menu) {
		// Item id 0 with an empty title; taps reach showMenu through the action view's own click
		// listener rather than onOptionsItemSelected.
		MenuItem clearAllItem = menu.add(0, 0, 0, "");
		clearAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		clearAllItem.setActionView(R.layout.action_view);
		View menuview = clearAllItem.getActionView();
		menuview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        // CLEAR_TOP removes the activities above CollectFeedBackInfoActivity when one is already
        // in the task. Every other item is also reported as handled.
        case android.R.id.home:
        	Intent intent = new Intent(this,CollectFeedBackInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
        return true;
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Only the adapter is rebuilt here; onItemClick fetches the directory list itself.
    	adapter = new FeedbackOutboxAdapter(this);
    	outboxlist.setAdapter(adapter);
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read again so the tapped position indexes the directories as they are now.
		outboxarraylist = this.bean.getOutboxDirs();
		clickItempath = outboxarraylist.get(position);
		clickItemxmlpath = getXml(clickItempath);
		clickItemxmlFile = new File(clickItemxmlpath);
		// length() is 0 for a missing file and for the empty path getXml returns when no XML
		// exists, so such a row ignores the tap.
		if (clickItemxmlFile.length() != 0) {
			try {
				parser = SAXParserFactory.newInstance().newSAXParser();
				FeedbackOutboxSax parseXml = new FeedbackOutboxSax(this);
				stream = new FileInputStream(clickItemxmlFile);
				parser.parse(stream, parseXml);
				// Only the first parsed entry is used; this local bean shadows the field.
				FeedbackOutboxBean bean = parseXml.getList().get(0);
				suggestcontent = bean.getProblem();
				stream.close();
			        
					Intent intent = new Intent(this, CollectFeedBackInfoActivity.class);
					// The problem text is saved under the "suggestrecord" key before the next
					// activity starts.
					SharedPreferenceUtil.saveString(this, SUGGEST_RECODE,
						suggestcontent);
					
					File itemfile= new File(clickItempath);
					// Emptied first so files left from an earlier draft do not mix with the
					// restored report.
					utils.deletedir(FeedbackFilePath.getScreenShotPath(this));
					// A failed report is moved back as the current feedback dir; a sent one is copied into the screenshot dir
					if (itemfile.getName().substring(0, 4).equals(FAIL_FLAG)) {
						FeedbackFilePath.commonoutboxpath = "";
						// Moves the whole directory to the bean's current feedback directory, so a
						// failed report leaves the outbox, while a sent one stays and is only
						// copied.
						renameFile(clickItempath);
					} else {
						FeedbackFilePath.commonoutboxpath = "";
						copyDirectiory(clickItempath, FeedbackFilePath.getScreenShotPath(this));
					}
				// Reached only when parsing, saving and restoring all succeed.
				startActivity(intent);
				finish();
			} catch (Exception e) {
			} finally {
				// The stream may already be closed at this point; closing it a second time does
				// nothing.
				try {
					if (parser != null) {
						parser.reset();
					}
					if (stream != null) {
						stream.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
    
    /**
     * Returns the first entry, in listFiles order, whose path ends in "xml" (a folder holding
     * a.png and info.xml gives ".../info.xml"), or "" when the folder cannot be listed or has no
     * such entry.
     */
    public String getXml(String dirpath) {
		String strReturn = "";
		File file = new File(dirpath);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String strPath = files[i].getPath();
				if (strPath.substring(strPath.length() - 3, strPath.length())
						.equals("xml")) {
					strReturn = strPath;
					break;
				}
			}

		} else {
			return "";
		}
		return strReturn;
	}

	/**
	 * Counts entries whose path ends in "txt"; a folder with two .txt files and one .png gives 2.
	 */
	public int getLogLength(String dirpath) {
		int loglength = 0;
		File dir = new File(dirpath);
		File files[] = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String strPath = files[i].getPath();
			if (strPath.substring(strPath.length() - 3, strPath.length())
					.equals("txt")) {
				File txtfile = new File(strPath);
				loglength++;
			}
		}

		return loglength;
	}

	/**
	 * Copies only the top-level regular files, skipping subdirectories; files with the same name
	 * in the target are overwritten.
	 */
	public static void copyDirectiory(String sourceDir, String targetDir)
			throws IOException {
		(new File(targetDir)).mkdirs();

		File[] file = (new File(sourceDir)).listFiles();
		for (int i = 0; i < file.length; i++) {
			if (file[i].isFile()) {
				File sourceFile = file[i];
				File targetFile = new File(new File(targetDir).getAbsolutePath()
						+ File.separator + file[i].getName());
				copyFile(sourceFile, targetFile);
			}
		}
	}

	/**
	 * Copies in 5120-byte chunks, writing only count bytes because the last read is usually
	 * partial. Both streams are closed even when the copy throws.
	 */
	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			byte[] inbuf = new byte[5120];
			int count = 0;
			while ((count = inBuff.read(inbuf)) != -1) {
				outBuff.write(inbuf, 0, count);
			}
			outBuff.flush();
		} finally {
			if (inBuff != null) {
				inBuff.close();
			}
			if (outBuff != null) {
				outBuff.close();
			}
		}
	}
	
	/**
	 * Sizes the popup from dimension resources and places it near the top right, below the action
	 * bar.
	 */
	public void showMenu() {
		LinearLayout previewll = (LinearLayout)getLayoutInflater().inflate(R.layout.popmenuoneitem, null);
		Resources res = getResources();
		int actionbar_menu_width = res.getDimensionPixelSize(R.dimen.outbox_actionbar_menu_width);
		int actionbar_menu_height = res.getDimensionPixelSize(R.dimen.outbox_actionbar_menu_height);
		int virtual_keyboard_height=res.getDimensionPixelSize(R.dimen.virtual_keyboard_height);
		
		
		TextView menutext = (TextView)previewll.findViewById(R.id.menu1text);
		menutext.setText(R.string.sns_feedback_outbox_clearall_v2);
		
		previewbubble = new PopupWindow(previewll,actionbar_menu_width, actionbar_menu_height);
		// With a background set, focusable plus outside-touchable lets a touch outside the popup
		// dismiss it.
		previewbubble.setBackgroundDrawable(new BitmapDrawable());
		previewbubble.setFocusable(true);
		previewbubble.setOutsideTouchable(true);
		 mScreenHeight = wm.getDefaultDisplay().getHeight();
	        int contentTop= getWindow().findViewById(android.R.id.content).getTop();
		// y is measured up from the bottom edge. For example, 1920 - 150 - 210 + 144 = 1704 px,
		// which puts the popup near the top, below the action bar.
		int y = mScreenHeight - actionbar_menu_height-contentTop+virtual_keyboard_height;
		 // Anchored bottom-right, so y lifts the popup from the bottom edge and the zero x offset
		 // keeps it flush right.
		 previewbubble.showAtLocation(previewll, Gravity.BOTTOM | Gravity.RIGHT, 0,y);

		View deleteall = previewll.findViewById(R.id.popmenu1);

		// The popup entry is routed to this activity's onClick.
		deleteall.setOnClickListener(this);


	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popmenu1:
			// The popup is closed first. showDialog builds the dialog through onCreateDialog on
			// first use and reuses it on later calls.
			previewbubble.dismiss();
			showDialog(CLEAR_OUTBOX_REPORT);


		}
	}


    /**
     * The boolean from renameTo is not checked, so a move that fails leaves the directory where it
     * was.
     */
    public void renameFile(String filePath){
    	File resfile = new File(filePath);
    	String path=bean.getCurrenFeedbackDir();
    	File newFile = new File(path);
    	resfile.renameTo(newFile);
    }
	/**
	 * Created during construction on the main thread, so the outbox is cleared on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_OUTBOX_REPORT:
				outboxarraylist = bean.getOutboxDirs();
				// Only its name is used: when a deleted directory has the same name, the shared
				// path is cleared so it no longer points into the outbox.
				File currentFile = new File(FeedbackFilePath.commonoutboxpath);
				// Delete every outbox directory together with its files
				for(int j=0;j<outboxarraylist.size();j++){
					File dirfile = new File(outboxarraylist.get(j));
					File dirfiles[]=dirfile.listFiles();
				if(dirfiles!=null){
					for(int i=0;i<dirfiles.length;i++){
						// Each directory's files are deleted before the directory itself, because
						// File.delete removes only empty directories.
						File deletefile = new File(dirfile+File.separator+dirfiles[i].getName());
						deletefile.delete();
					}
					dirfile.delete();
				}else{
					dirfile.delete();
				}
				if(dirfile.getName().trim().equals(currentFile.getName().trim())){
					FeedbackFilePath.commonoutboxpath="";
				}
				}
				// After clearing, the app goes to JrdUserCardActivity instead of showing an empty
				// list.
				Intent intent = new Intent(FeedbackOutboxActivity.this, JrdUserCardActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position is ignored and the delete screen always opens; returning true consumes the
		// long press so onItemClick does not also fire.
		Intent deleteintent = new Intent(this, FeedbackDeleteOutboxActivity.class);
		startActivity(deleteintent);
    return true;
		}
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog.Builder clearAllBuilder;
    	String dialog_ok_button;
    	String dialog_cancel_button;
    	// Global builds label the positive button with the OK text and the negative with the
    	// cancel text. Other builds swap the two labels, and the listeners below follow that swap,
    	// so only the button labelled OK clears the outbox.
    	if(utils.isGlobalVersion()){
    		dialog_ok_button = this.getResources()
    				.getText(R.string.sns_feedback_info_ok).toString();
    		dialog_cancel_button = this.getResources()
    				.getText(R.string.sns_feedback_brower_cancel).toString();
    	}else{
    		dialog_ok_button = this.getResources()
    				.getText(R.string.sns_feedback_brower_cancel).toString();
    		dialog_cancel_button = this.getResources()
    				.getText(R.string.sns_feedback_info_ok).toString();
    	}
    	AlertDialog dialog = null;
		switch (id) {
			case CLEAR_OUTBOX_REPORT:
				clearAllBuilder = new AlertDialog.Builder(FeedbackOutboxActivity.this);
				clearAllBuilder.setTitle(getResources().getText(R.string.sns_feedback_outbox_clearall_v2).toString());
				clearAllBuilder.setMessage(
						getResources().getText(R.string.sns_feedback_outbox_clearallimage_v2).toString());
				// Button order is swapped between versions, so the confirming button differs
				clearAllBuilder.setPositiveButton(
						dialog_ok_button,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
				// In either build the other button only closes the dialog.
				if(utils.isGlobalVersion())
                handler.sendEmptyMessage(CLEAR_OUTBOX_REPORT);

			}
					});
				clearAllBuilder.setNegativeButton(
						dialog_cancel_button,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
            	if(!utils.isGlobalVersion())
            		handler.sendEmptyMessage(CLEAR_OUTBOX_REPORT);
			}
				});
				
						
				
					dialog = clearAllBuilder.create();
					break;

			}
		// Any id other than CLEAR_OUTBOX_REPORT gives null.
		return dialog;
	}
	
}
