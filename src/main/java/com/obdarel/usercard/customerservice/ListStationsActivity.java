/*
 * Shows service stations picked through province and city spinners, plus an action-bar popup menu
 * that either locates the device and opens StationsAroundActivity or refreshes the stored station
 * data. Setup runs through the main-thread handler: onCreate posts RUN_ONCREATE, which inflates
 * the layout and reads the province set on a worker thread, and that thread then posts
 * GET_STATIONS_OK so the spinners are filled on the UI thread. Choosing a province rebuilds the
 * city spinner, and choosing a city rebuilds the station list with a ServiceStationAdapter.
 * Background updates and location fixes also report back as handler messages, so view work stays
 * on the main thread.
 */
package com.obdarel.usercard.customerservice;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.NetWorkUtil;
import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListStationsActivity extends ListActivity {
	private Spinner provinceSpinner;
	private Spinner citiesSpinner;
	private StationInfoUtil util;
	ListView stationView;
	ProgressDialog progressDialog;

	// popup windown
	private PopupWindow menuPopup;
	private static final int SHOW_MENE = 0;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they share no meaning
	 * with the handler message codes below.
	 */
	private static final int PROVICY_ITEM_DIALOG = 9;
	private static final int NEAR_STATION_DIALOG = 8;
	private int mScreenHeight;
	private WindowManager wm;

	/**
	 * Message codes switched on in handler; each value must differ from the others or two cases
	 * would collide.
	 */
	public static final int GET_STATIONS_OK = 1;
	public static final int GET_STATIONS_FAILED = 2;
	public static final int GET_STATIONS_AROUND_OK = 3;
	public static final int GET_STATIONS_AROUND_FAILED = 4;
	public static final int UPDATE_STATIONS_OK = 5;
	public static final int UPDATE_STATIONS_FAILED = 6;
	public static final int RUN_ONCREATE = 7;
	private static final int LOCATION = 10;

	/**
	 * Written by the loader thread started in RUN_ONCREATE and read in GET_STATIONS_OK, which that
	 * thread sends only after the assignment.
	 */
	Set<String> pros;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.sns_customerservice_title_v2);
		// Layout setup is not done inline but queued to the handler, so it runs after onCreate
		// returns; onConfigurationChanged queues the same message to rebuild the screen.
		handler.sendEmptyMessage(RUN_ONCREATE);
		// Kept for showMenu, which reads the display height from it to place the popup.
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RUN_ONCREATE:
				setContentView(R.layout.customerservice_liststations);
				util = new StationInfoUtil(ListStationsActivity.this);
				provinceSpinner = (Spinner) findViewById(R.id.customerservice_liststations_spinner_pro);
				citiesSpinner = (Spinner) findViewById(R.id.customerservice_liststations_spinner_city);
				stationView = getListView();
				// The province file is read off the main thread; the UI is only touched once
				// GET_STATIONS_OK arrives.
				new Thread(new Runnable() {
					@Override
					public void run() {
						pros = util.getAllProvincesFromLocalFile();
						handler.sendEmptyMessage(GET_STATIONS_OK);
					}
				}).start();
				break;
			case GET_STATIONS_OK:
				// ArrayAdapter needs a List, so the set is copied; the spinner shows provinces in
				// the set's iteration order.
				List<String> prolist = new ArrayList<String>(pros);
				ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
						ListStationsActivity.this, R.layout.spinner_station,
						prolist);
				provinceAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				provinceSpinner.setAdapter(provinceAdapter);
				provinceSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(
									AdapterView<?> adapterView, View view,
									int position, long id) {
								// Each province selection builds a fresh city adapter from the
								// local data for that province, replacing the previous city list.
								String province = adapterView
										.getItemAtPosition(position).toString();
								Set<String> citieset = util
										.getCitiesByProvinceFromLocal(province);

								List<String> cities = new ArrayList<String>(
										citieset);
								ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
										ListStationsActivity.this,
										R.layout.spinner_station, cities);
								cityAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								citiesSpinner.setAdapter(cityAdapter);
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> adapterView) {
							}
						});
				citiesSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(
									AdapterView<?> adapterView, View view,
									int position, long id) {
								String city = adapterView.getItemAtPosition(
										position).toString();
								// The station list for the chosen city is read from local data on
								// the UI thread and a new adapter is set each time.
								List<StationInfo> list = util
										.getStationsByCityFromLocal(city);
								ServiceStationAdapter adapter = new ServiceStationAdapter(
										ListStationsActivity.this, list);
								stationView.setAdapter(adapter);
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> adapterView) {
							}
						});
				break;

			// menu option
			case GET_STATIONS_AROUND_OK:

				break;
			case GET_STATIONS_AROUND_FAILED:

				break;
			case UPDATE_STATIONS_OK:
				// The dialog may already be gone, because it is cancelable and onDestroy dismisses
				// and clears it.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The toast is skipped once the activity is finishing, so a late worker result
				// shows nothing.
				if (!ListStationsActivity.this.isFinishing()) {
					Toast.makeText(
							ListStationsActivity.this.getApplicationContext(),
							getText(
									R.string.sns_customerservice_updatesites_dataupdated_v2)
									.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			case UPDATE_STATIONS_FAILED:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!ListStationsActivity.this.isFinishing()) {
					Toast.makeText(
							ListStationsActivity.this.getApplicationContext(),
							getText(
									R.string.sns_customerservice_updatesites_dataupdate_failed_v2)
									.toString(), Toast.LENGTH_LONG).show();
				}
				break;

			case LOCATION:
				// A client still waiting for its first fix is stopped before it is replaced.
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
				// A new client is built for every LOCATION request, with the options set below
				// applied before start.
				mLocationClient = new LocationClient(ListStationsActivity.this);
				LocationClientOption mLocationoption = new LocationClientOption();
				mLocationoption.setOpenGps(true);
				mLocationoption.setCoorType("bd09ll");
				mLocationoption.setAddrType("all");
				mLocationoption.setPriority(1);
				mLocationoption.setProdName("JrdUserCard");
				// Although a repeat interval is set, the listener stops the client after the first
				// non-null location, so each request yields one result.
				mLocationoption.setScanSpan(5000);
				mLocationClient.setLocOption(mLocationoption);
				mLocationClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						if (location != null) {
							String city = location.getCity();
							String district = location.getDistrict();

							// A trailing 市 character is removed from the city name before it is
							// handed on.
							if (city != null && city.endsWith("市")) {
								city = city.substring(0, city.length() - 1);
							}
							// Both city and district are needed to open StationsAroundActivity; if
							// either is missing the user only gets a failure toast.
							if (city != null && district != null) {
								Intent intent = new Intent();
								intent.setClass(ListStationsActivity.this,
										StationsAroundActivity.class);
								intent.putExtra("city", city);
								intent.putExtra("district", district);
								ListStationsActivity.this.startActivity(intent);
								// This case is handled as a no-op in the handler.
								handler.sendEmptyMessage(GET_STATIONS_AROUND_OK);
							} else {
								Toast.makeText(
										ListStationsActivity.this,
										ListStationsActivity.this
												.getResources()
												.getString(
														R.string.sns_customerservice_position_fail),
										Toast.LENGTH_LONG).show();
							}
							mLocationClient.stop();
						}
					}

					@Override
					public void onReceivePoi(BDLocation poiLocation) {
					}
				});
				mLocationClient.start();
				break;
			}
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item shows a custom action view whose click opens the popup menu instead of going
		// through onOptionsItemSelected.
		MenuItem item = menu.add("");
		item.setIcon(R.drawable.ic_menu_overflow);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setActionView(R.layout.action_view);
		View menuview = item.getActionView();
		menuview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		return true;
	}

	/**
	 * Builds a new PopupWindow on each call and wires its two entries: the nearby-stations search
	 * and the station-data update.
	 */
	private void showMenu() {
		LinearLayout menuLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.popmenutwoitems, null);
		Resources res = getResources();
		int actionbar_menu_width = res
				.getDimensionPixelSize(R.dimen.actionbar_menu_width);
		int actionbar_menu_height;
		// Without GPS hardware the nearby entry is hidden further down, so a shorter one-item
		// height is used.
		if (isExistGPS()) {
			actionbar_menu_height = res
					.getDimensionPixelSize(R.dimen.actionbar_menu_height);
		} else {
			actionbar_menu_height = res
					.getDimensionPixelSize(R.dimen.actionbar_menu_one_height);
		}
		menuPopup = new PopupWindow(menuLayout, actionbar_menu_width,
				actionbar_menu_height);
		// A background drawable is set so that outside taps can dismiss the popup.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		((TextView) menuLayout.findViewById(R.id.menu1text))
				.setText(R.string.sns_customerservice_menu_stationsaround);
		((TextView) menuLayout.findViewById(R.id.menu2text))
				.setText(R.string.sns_customerservice_menu_updatesites);
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		// With BOTTOM|RIGHT gravity, y is measured up from the screen bottom; for a 1920 px
		// screen, 200 px menu and content top of 100, y is 1620, so the popup spans 100 to 300 and
		// its top lines up with the content area.
		int y = mScreenHeight - actionbar_menu_height - contentTop;
		menuPopup.showAtLocation(menuLayout, Gravity.BOTTOM | Gravity.RIGHT, 0, y);

		View findstation = menuLayout.findViewById(R.id.popmenu1);
		View updatestations = menuLayout.findViewById(R.id.popmenu2);

		View divider = menuLayout
				.findViewById(R.id.sns_customer_popmenu_divider);
		if (!isExistGPS()) {
			divider.setVisibility(View.GONE);
			findstation.setVisibility(View.GONE);
		}

		findstation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				// The nearby search goes ahead if either stored flag equals 1; otherwise the
				// dialog asks first, and its confirming button calls nearStation.
				int privacyPolicyAccepted = SharedPreferenceUtil.readInt(
						ListStationsActivity.this,
						"customerprivacypolicy");
				int clauseOkPressed = SharedPreferenceUtil.readInt(
						ListStationsActivity.this,
						"customerokandcancel");
				if (privacyPolicyAccepted == 1 || clauseOkPressed == 1) {
					nearStation();
				} else {
					ListStationsActivity.this.showDialog(PROVICY_ITEM_DIALOG);
				}
			}
		});
		updatestations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				// The menu can be used before RUN_ONCREATE has created util, so it is built here
				// if needed.
				if (util == null) {
					util = new StationInfoUtil(ListStationsActivity.this);
				}
				progressDialog = ProgressDialog
						.show(
								ListStationsActivity.this,
								"",
								getResources()
										.getText(
												R.string.sns_customerservice_updatesites_progress)
										.toString());
				// Cancelling only hides the dialog; the worker keeps running and its result still
				// arrives as an update message.
				progressDialog.setCancelable(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean stored = util.storeStationsInfoToLocal();
						if (stored) {
							handler.sendEmptyMessage(UPDATE_STATIONS_OK);
						} else {
							handler.sendEmptyMessage(UPDATE_STATIONS_FAILED);
						}

					}
				}).start();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Intent intent = new Intent(ListStationsActivity.this, JrdUserCardActivity.class);
			// CLEAR_TOP returns to an existing JrdUserCardActivity instance by finishing the
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ListStationsActivity.this.startActivity(intent);
			break;
		}
		return true;
	}

	/**
	 * Dismisses the progress dialog, drops queued update results and stops a started location
	 * client, so none of them act on a destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (handler != null) {
			handler.removeMessages(UPDATE_STATIONS_OK);
			handler.removeMessages(UPDATE_STATIONS_FAILED);
		}
		if(mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
	}

	/**
	 * Dismisses the popup, whose position was computed for the old screen height, then re-runs
	 * RUN_ONCREATE, which inflates the layout again, creates a new util and reloads provinces.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
		handler.sendEmptyMessage(RUN_ONCREATE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The OK button opens the GPS settings screen; Cancel only closes the dialog.
		case NEAR_STATION_DIALOG:
			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
			alertbuilder.setTitle(R.string.sns_dialog_info_tip);
			alertbuilder.setMessage(R.string.sns_dialog_content_open_gps);
			alertbuilder.setPositiveButton(R.string.sns_common_OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NetWorkUtil
									.openGPSSettingsActivity(getApplicationContext());
						}
					});
			alertbuilder.setNegativeButton(R.string.sns_common_Cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = alertbuilder.create();
			break;

		case PROVICY_ITEM_DIALOG:
			AlertDialog.Builder provicybuilder = new AlertDialog.Builder(this);
			provicybuilder.setTitle(R.string.sns_feedback_info_noserverconnect);
			provicybuilder.setMessage(R.string.sns_customerservice_provicy_item);
			// In this dialog the positive button, labelled Cancel, does nothing, and the negative
			// button starts the nearby search.
			provicybuilder.setPositiveButton(R.string.sns_common_Cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			provicybuilder.setNegativeButton(R.string.sns_customerservice_provicy_item_diablo,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							nearStation();	
						}
					});
			dialog = provicybuilder.create();
			break;

		default:
			dialog = new AlertDialog.Builder(this).create();
			break;
		}
		return dialog;
	}

	/**
	 * If GPS is off the user is sent to the settings prompt; otherwise the location request is
	 * queued to the handler, which creates and starts the client.
	 */
	public void nearStation() {
		boolean isGPSON = NetWorkUtil
				.checkGPSConnection(getApplicationContext());
		if (!isGPSON) {
			showDialog(NEAR_STATION_DIALOG);
		} else {
			handler.sendEmptyMessage(LOCATION);
		}
	}
	
	/**
	 * Checks only that GPS hardware exists, not whether it is switched on; nearStation checks the
	 * on state separately.
	 */
	public boolean isExistGPS () {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
	// 定位功能
	private LocationClient mLocationClient = null;
}
