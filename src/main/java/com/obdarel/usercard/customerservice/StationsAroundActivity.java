/*
 * Lists the service stations in the city and district passed through the Intent, using
 * StationInfoUtil's local-file district lookup. The matches are stored in the list field. A
 * background thread posts an empty message to handler, which builds a ServiceStationAdapter on the
 * main thread and sets it on the ListView. The refresh menu item repeats the lookup only while
 * refresh_times_flag is 0; the worker thread sets the flag to 1 and the handler clears it when it
 * installs the adapter.
 */
package com.obdarel.usercard.customerservice;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.obdarel.usercard.R;

import java.util.List;

public class StationsAroundActivity extends ListActivity {
	
	private StationInfoUtil util;
	private LocationClient mLocationClient = null;
	ListView stationView;
	String city = "";
	String district = "";
	
	List<StationInfo> list;
	public static final String TAG = "StationsAroundActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerservice_stationsaround);
		// 设置顶部标题
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);//设置ActionBar是否显示应用图标
		actionBar.setTitle(R.string.sns_customerservice_stationsaround_title);
		util = new StationInfoUtil(this);
		stationView = getListView();
		
		//第一次进入，获取网点信息
		Intent inten = getIntent();
		city = inten.getStringExtra("city");
		district = inten.getStringExtra("district");
		
		// Both extras are required; otherwise the list stays empty and no toast is shown.
		if(city != null && district != null) {
			
			StationInfoUtil sUtil = new StationInfoUtil(StationsAroundActivity.this);
			list = sUtil.getStationsByDistrictFromLocal(city, district);
			
			// getStationsByDistrictFromLocal always returns a new list, so it is never null when
			// size is called.
			if(list.size() != 0 && list != null) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				});
				t.start();
			}else {
				Toast.makeText(StationsAroundActivity.this, getResources().getString(R.string.sns_customerservice_stationsaround_null), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	Handler handler = new Handler(){
		// Each message replaces the adapter with one over the current list and reopens refresh.
		public void handleMessage(Message msg){
			ServiceStationAdapter ssa = new ServiceStationAdapter(StationsAroundActivity.this, list);
			stationView.setAdapter(ssa);
			refresh_times_flag = 0;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.customerservice_stationsaround_menu, menu);
		return true;
	}
	/**
	 * 0 allows a refresh; 1 means a posted update is still pending.
	 */
	private int refresh_times_flag = 0;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch(id){
		case R.id.menu_refress:
			//刷新显示的网点
			if(refresh_times_flag == 0 && city != null && district != null) {
				
				StationInfoUtil sUtil = new StationInfoUtil(StationsAroundActivity.this);
				// A fresh StationInfoUtil starts with an empty cache, so every refresh re-reads
				// the local file.
				list = sUtil.getStationsByDistrictFromLocal(city, district);
				
				if(list.size() != 0 && list != null) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							refresh_times_flag = 1;
							handler.sendEmptyMessage(0);
						}
					});
					t.start();
				}else {
					Toast.makeText(StationsAroundActivity.this, getResources().getString(R.string.sns_customerservice_stationsaround_null), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		// Returns true for every item id, including ones not handled by the switch.
		return true;
	}
}
