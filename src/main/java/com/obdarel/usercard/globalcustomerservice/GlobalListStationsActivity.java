/*
 * Shows after-sales service stations and hotline numbers, picked through region and country
 * spinners, with a province and city pair used for one region and country pair. Setup runs through
 * the Handler: onCreate posts RUN_ONCREATE, which inflates the layout and builds both station
 * helpers. It then starts a worker thread that loads region and province sets from local files and
 * posts GET_STATIONS_OK to fill the region spinner. When a network connection exists, the thread
 * also compares a version fetched from the server with the one saved in preferences, and a
 * difference posts SHOWUPDATEDLG. The fields regions, pros and mLatestVersion are written on
 * worker threads and read on the main thread through the handler messages posted after those
 * writes.
 */
package com.obdarel.usercard.globalcustomerservice;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.NetWorkUtil;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.customerservice.StationInfo;
import com.obdarel.usercard.customerservice.StationInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GlobalListStationsActivity extends ListActivity {
	private static final String TAG = "GlobalListStationsActivity";

	/**
	 * Queried by getLatestVersion; the response body is parsed as JSON and its "version_code"
	 * field is compared with the version saved under KEYGLOBALSTATIONVERSION.
	 */
	private static final String GETVERSIONURL =
			"http://livepreview.vendor.example/global-en/hotline_repaircenter/repair_version.html";

	/**
	 * True between onPause and onResume; while it is set, the handler builds no progress, update
	 * or retry dialog, so those messages are dropped rather than delayed.
	 */
	private boolean mPausing = false;

	ListView stationView;
	private StationHotlineInfoUtil util;
	private StationInfoUtil chinautil;
	private Spinner regionSpinner;
	private Spinner countrySpinner;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	/**
	 * Assigned on worker threads, both at startup and after a download, and turned into the sorted
	 * region list when GET_STATIONS_OK is handled.
	 */
	Set<String> regions;
	/**
	 * Province names loaded by the startup thread and read only when GET_CHINA_STATIONS_OK is
	 * handled.
	 */
	Set<String> pros;
	private PopupWindow menuPopup;
	/**
	 * Set by the region listener and read by the country listener to decide which station list to
	 * show.
	 */
	private String region;
	private String country;
	ProgressDialog progressDialog;
	/**
	 * Hotline for the country selected last, or null if none was found; the call button's click
	 * listener reads it at click time.
	 */
	private HotlineInfo mHotlineInfo;
	private TextView mTVHotLine;
	private LinearLayout chinaCustomer;
	/**
	 * Preference key for the version of the data last downloaded successfully; it is written only
	 * after a download succeeds.
	 */
	private static final String KEYGLOBALSTATIONVERSION = "key_global_station_version";

	/**
	 * Filled by the startup thread and saved by the download threads, so a download saves whatever
	 * version the last check returned.
	 */
	private String mLatestVersion;
	private CollectFeedbackUtils collectutils;
	/**
	 * Message codes for the handler below; the switch dispatches on them and anything unmatched
	 * falls to default.
	 */
	public static final int GET_STATIONS_OK = 1;
    public static final int GET_STATIONS_FAILED = 2;
    public static final int GET_STATIONS_AROUND_OK = 3;
    public static final int GET_STATIONS_AROUND_FAILED = 4;
    public static final int UPDATE_STATIONS_OK = 5;
    public static final int UPDATE_STATIONS_FAILED = 6;
    public static final int RUN_ONCREATE = 7;
    public static final int SHOWPROGRESSDLG = 8;
    public static final int SHOWUPDATEDLG = 9;
    public static final int SHOWRETRYDLG = 10;
    public static final int GET_CHINA_STATIONS_OK = 12;


    private static final int SHOW_MENE = 0;
		/**
		 * Created during construction on the main thread, so handleMessage runs there; the worker
		 * threads post messages here instead of touching views themselves.
		 */
		Handler handler = new Handler() {

	       @Override
	       public void handleMessage(Message msg) {
	           switch (msg.what) {
	           	// Posted by the country listener when the China panel is shown; the province list
	           	// keeps the set's iteration order and is not sorted like the region and country
	           	// lists.
	           	case GET_CHINA_STATIONS_OK:
				{
					List<String> provinceList = new ArrayList<String>(pros);
					ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
							GlobalListStationsActivity.this, R.layout.spinner_station,
							provinceList);
					provinceAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					provinceSpinner.setAdapter(provinceAdapter);
					provinceSpinner
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> adapterView,
										View view, int position, long id) {

									// Choosing a province replaces the city spinner's adapter with
									// the cities of that province, and the city listener below
									// then loads the stations.
									String province = adapterView
											.getItemAtPosition(position).toString();
									Set<String> citieset = chinautil
											.getCitiesByProvinceFromLocal(province);
									List<String> cities = new ArrayList<String>(
											citieset);
									ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
											GlobalListStationsActivity.this,
											R.layout.spinner_station, cities);
									cityAdapter
											.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									citySpinner.setAdapter(cityAdapter);

								}

								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {

								}
							});

					citySpinner
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> adapterView,
										View view, int position, long id) {

									String city = adapterView
											.getItemAtPosition(position).toString();
									// Stations for the chosen city come from local data and
									// replace the whole list adapter.
									List<StationInfo> list = chinautil
											.getStationsByCityFromLocal(city);
									ChinaServiceStationAdapter adapter = new ChinaServiceStationAdapter(
											GlobalListStationsActivity.this, list);
									stationView.setAdapter(adapter);

								}

								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {
								}
							});
					break;
				}
				// Also posted from onConfigurationChanged, so a rotation inflates the layout
				// again, builds new helpers, and reruns the worker thread, including the version
				// check.
				case RUN_ONCREATE:
				{
					setContentView(R.layout.global_customerservice_liststations);
					util = new StationHotlineInfoUtil(GlobalListStationsActivity.this);
					chinautil=new StationInfoUtil(GlobalListStationsActivity.this);
					regionSpinner = (Spinner) findViewById(R.id.customerservice_liststations_spinner_region);
					countrySpinner = (Spinner) findViewById(R.id.customerservice_liststations_spinner_county);
					provinceSpinner= (Spinner) findViewById(R.id.global_customerservice_liststations_spinner_pro);
					citySpinner= (Spinner)findViewById((R.id.global_customerservice_liststations_spinner_city));
					chinaCustomer = (LinearLayout) findViewById(R.id.customerservice_liststations_china);
					mTVHotLine = (TextView) findViewById(R.id.cust_hotline);
					// Default hotline text, shown until a country selection replaces it.
					mTVHotLine.setText(getString(R.string.sns_contact_content)+"\n"+
							getString(R.string.sns_contact_number));
					// The province and city panel stays hidden until the country listener chooses
					// that branch.
					chinaCustomer.setVisibility(View.GONE);
					stationView = getListView();

					new Thread(new Runnable() {
						public void run() {
							regions = util.getAllRegionsFromLocalFile();
							pros=chinautil.getAllProvincesFromLocalFile();
							// Posted before the network check, so the spinners can be used while
							// the version request waits, which takes up to two 20-second timeouts.
							handler.sendEmptyMessage(GET_STATIONS_OK);
							boolean connect = NetWorkUtil.checkNetworkConnection(GlobalListStationsActivity.this);
							if (connect) {
								mLatestVersion = getLatestVersion();

								String currentVersion = SharedPreferenceUtil.readString(GlobalListStationsActivity.this,
										KEYGLOBALSTATIONVERSION);
								// A null version, from any failure in getLatestVersion, shows no
								// dialog; for example, a stored "3" and a fetched "4" post
								// SHOWUPDATEDLG, while equal strings post nothing.
								if (mLatestVersion != null && !mLatestVersion.equals(currentVersion)) {

									// Clearing pending copies first leaves at most one update
									// dialog queued when several checks finish close together.
									handler.removeMessages(SHOWUPDATEDLG);
									handler.sendEmptyMessage(SHOWUPDATEDLG);
								}
							}
						}
					}).start();

					break;
				}
	           	// Posted at startup and after each successful download, so the region spinner and
	           	// both listeners are rebuilt from whatever set regions holds at that moment.
	           	case GET_STATIONS_OK:
	        	{

					List<String> regionList = new ArrayList<String>(regions);
					// Sorting a copy makes the spinner order alphabetical regardless of the set's
					// iteration order.
					Collections.sort(regionList);
					ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(GlobalListStationsActivity.this, R.layout.global_spinner_dropdown_item,
							regionList);
					regionSpinner.setAdapter(regionAdapter);
					regionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view,
												   int position, long id) {
							// Stored before the country adapter is replaced, so the country
							// listener that follows sees the new region.
							region = adapterView.getItemAtPosition(position).toString();
							Set<String> countries = util.getCountriesByRegionsFromLocal(region);
							List<String> strCountries = new ArrayList<String>(countries);
							Collections.sort(strCountries);
							ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(GlobalListStationsActivity.this,R.layout.global_spinner_dropdown_item,
									strCountries);
							countrySpinner.setAdapter(countryAdapter);
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {
						}
					});

					countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view,
												   int position, long id) {
							country = adapterView.getItemAtPosition(position).toString();

							// Only this exact region and country pair switches to the province and
							// city panel; every other country shows its stations directly from the
							// global data.
							if (region.equals("ASIA PACIFIC") && country.equals("China"))
							{
								chinaCustomer.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(GET_CHINA_STATIONS_OK);
							}

							else
							{
								chinaCustomer.setVisibility(View.GONE);
								List<StationGlobalInfo> list = util.getStationsByCountryFromLocal(country);
								GlobalServiceStationAdapter adapter = new GlobalServiceStationAdapter(
										GlobalListStationsActivity.this, list);
								stationView.setAdapter(adapter);
							}
							// The hotline lookup runs on both branches, so the hotline text always
							// follows the selected country.
							mHotlineInfo = util.getHotlineFromCountryFromLocal(country);
							View imgCall = findViewById(R.id.hotline_call);
							if (mHotlineInfo != null) {
								// The number text is formatted according to the current
								// orientation, and it is formatted again only when a country is
								// selected.
								mTVHotLine.setText(mHotlineInfo.getPhoneNumbers(isLandScape()));
								// The call icon is shown only when the hotline has a non-empty
								// contact; with no hotline, both the text and the icon are
								// cleared.
								if (TextUtils.isEmpty(mHotlineInfo.getContact())) {
									imgCall.setVisibility(View.GONE);
								} else {
									imgCall.setVisibility(View.VISIBLE);
								}
							} else {
								mTVHotLine.setText("");
								imgCall.setVisibility(View.GONE);
							}

							// A new listener is set on each selection; it reads mHotlineInfo when
							// clicked, so it always dials the numbers of the most recent country.
							imgCall.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									if (mHotlineInfo != null) {
										final String[] phonenums = mHotlineInfo.getPhoneNumbers();
										if (phonenums != null) {
											// A single number opens the dialer straight away; two
											// or more numbers first open a picker. ACTION_DIAL
											// only fills in the dialer and does not place the
											// call.
											if (phonenums.length == 1) {
												Intent intent = new Intent(
														Intent.ACTION_DIAL);
												String telnumber = phonenums[0];
												intent.setData(Uri.parse("tel:" + telnumber));
												startActivity(intent);
											} else {

												AlertDialog.Builder builder = new AlertDialog.Builder(GlobalListStationsActivity.this);
												builder.setTitle(R.string.sns_customerservice_liststations_choose_number);
												builder.setItems(phonenums,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog,
																				int which) {

																Intent intent = new Intent(
																		Intent.ACTION_DIAL);
																// Which is the index of the picked row, and the rows
																// were built from this same phonenums array.
																String telnumber = phonenums[which];
																intent.setData(Uri.parse("tel:" + telnumber));
																startActivity(intent);
															}
														});

												AlertDialog dialog = builder.create();
												dialog.show();
											}
										}
									}
								}
							});
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {
						}

					});

	        		break;
				}
	           	case UPDATE_STATIONS_OK:
	        	   // Dismisses the progress dialog left from the download before the toast is
	        	   // shown.
	        	   if(progressDialog != null && progressDialog.isShowing()){
		               progressDialog.dismiss();
		           }
	        	   // No toast is shown once the activity is finishing; the application context is
	        	   // used so the toast does not depend on this activity's window.
	        	   if (!isFinishing()) {
                       Toast.makeText(getApplicationContext(),
                               getText(R.string.sns_global_customerservice_liststations_update_success).toString(), Toast.LENGTH_LONG).show();
	        	   }


	        	   break;
	           	// Posted only by the retry dialog's cancel button, to report that the update was
	           	// given up.
	           	case UPDATE_STATIONS_FAILED:
	        	   if(progressDialog != null && progressDialog.isShowing()){
	               progressDialog.dismiss();
		           }
	        	   if (!isFinishing()) {
	                    Toast.makeText(getApplicationContext(),
	                    		getText(R.string.sns_global_customerservice_liststations_update_failed).toString(), Toast.LENGTH_LONG).show();
	        	   }
	        	   break;
					case SHOWPROGRESSDLG:
						if(!mPausing) {
							progressDialog = ProgressDialog.show(
									GlobalListStationsActivity.this,"",
									getResources().getText(R.string.sns_customerservice_updatesites_progress).toString());
							// Back can cancel the progress dialog, but that does not stop the
							// download thread, which still posts its result afterwards.
							progressDialog.setCancelable(true);
						}
						break;
		           case SHOWUPDATEDLG:
			       {
			    	   if(!mPausing) {
						   new AlertDialog.Builder(GlobalListStationsActivity.this)
						           .setMessage(R.string.sns_global_customerservice_liststations_update_message)
						           .setTitle(R.string.sns_feedback_notification)
						           .setPositiveButton(getResources().getString(R.string.sns_feedback_info_ok), new DialogInterface.OnClickListener() {
						                 public void onClick(DialogInterface dialog, int which) {
						                    // The download runs on its own thread, and the
						                    // progress message is posted first so the dialog
						                    // appears while the download works.
						                    new Thread() {
											public void run() {
												handler.removeMessages(SHOWPROGRESSDLG);
												handler.sendEmptyMessage(SHOWPROGRESSDLG);
												boolean downloaded = util.downloadStationHotlineXml();
												if (downloaded) {
													util.initHotlinesFromLocal();
													regions = util.getAllRegionsFromLocalFile();
													// The version is saved only after the hotlines and
													// regions are reloaded, so a failed download leaves
													// the old version and the update can be offered
													// again.
													SharedPreferenceUtil.saveString(GlobalListStationsActivity.this,KEYGLOBALSTATIONVERSION, mLatestVersion);
													handler.removeMessages(UPDATE_STATIONS_OK);
													handler.sendEmptyMessage(UPDATE_STATIONS_OK);
													// Posted after regions is reassigned, so the rebuilt
													// region spinner uses the downloaded data.
													handler.sendEmptyMessage(GET_STATIONS_OK);

												} else {
													// On failure, the retry dialog is posted instead,
													// and that handler dismisses the progress dialog.
													handler.sendEmptyMessage(SHOWRETRYDLG);
												}
											}
					                 }.start();
						                 }}
						           )
						           .setNegativeButton(getResources().getString(R.string.sns_feedback_brower_cancel), new DialogInterface.OnClickListener() {
						                 public void onClick(DialogInterface dialog, int whichButton) {
											 }
						                 }
						           )
						           .show();
			    	   }	
			       }
			       break;
			       case SHOWRETRYDLG:
			       {
			    	   if(!mPausing) {
			    		   // Dismisses the progress dialog from the failed attempt; while paused,
			    		   // the whole case is skipped, so that dialog stays up.
			    		   if(progressDialog != null && progressDialog.isShowing()){
			            		progressDialog.dismiss();
			            	}
		
			    		   new AlertDialog.Builder(GlobalListStationsActivity.this)
		                 	.setMessage(R.string.sns_global_customerservice_liststations_retry_message)
					           .setTitle(R.string.sns_customerservice_menu_updatesites)
					           .setPositiveButton(getResources().getString(R.string.sns_feedback_info_ok), new DialogInterface.OnClickListener() {
					                 public void onClick(DialogInterface dialog, int which) {
					                	 // Repeats the update dialog's download steps; a new
					                	 // failure posts SHOWRETRYDLG again, so the loop continues
					                	 // until a download succeeds or the user cancels.
					                	 new Thread() {
											public void run() {
												handler.removeMessages(SHOWPROGRESSDLG);
												handler.sendEmptyMessage(SHOWPROGRESSDLG);
												boolean downloaded = util.downloadStationHotlineXml();
												if(downloaded) {
													util.initHotlinesFromLocal();
													regions = util.getAllRegionsFromLocalFile();
													SharedPreferenceUtil.saveString(GlobalListStationsActivity.this,KEYGLOBALSTATIONVERSION, mLatestVersion);
														handler.removeMessages(UPDATE_STATIONS_OK);
														handler.sendEmptyMessage(UPDATE_STATIONS_OK);
														handler.sendEmptyMessage(GET_STATIONS_OK);

												} else {
													handler.removeMessages(SHOWRETRYDLG);
													handler.sendEmptyMessage(SHOWRETRYDLG);
												}
											}
					                 }.start();
						                 }}
					           )
					           .setNegativeButton(getResources().getString(R.string.sns_feedback_brower_cancel), new DialogInterface.OnClickListener() {
					                 public void onClick(DialogInterface dialog, int whichButton) {
					                	 // Cancelling ends the retry loop and shows the failure
					                	 // toast through UPDATE_STATIONS_FAILED.
					                	 handler.removeMessages(UPDATE_STATIONS_FAILED);
						            	   handler.sendEmptyMessage(UPDATE_STATIONS_FAILED); }
					                 }
					           )
					           .show();
			    	   }	
			       }
			       break;
			       default:
			       break;
	           }
	       }
		}
	;

	@Override
	protected void onPause() {
		super.onPause();
		mPausing = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPausing = false;
	}

	/**
	 * Fetches the latest station data version from the server.
	 * @return the version code, or null on failure
	 */
	private String getLatestVersion() {
		// The connect timeout and the socket read timeout are 20000 ms each; a status other than
		// 200, a body that is not JSON, or a missing "version_code" all end in a log line and a
		// null result.
		HttpResponse response;
		HttpClient httpClient = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpRequest = new HttpGet(GETVERSIONURL);

			response = httpClient.execute(httpRequest);
			int ret = response.getStatusLine().getStatusCode();
			if (ret == HttpStatus.SC_OK) {
				String strEntity = EntityUtils.toString(response.getEntity());

				if (strEntity != null) {
					// A body that is not JSON makes this constructor throw, which the outer catch
					// logs.
					JSONObject object = new JSONObject(strEntity);
					try {
						// The inner catch logs only a missing or unreadable key, for example a
						// body of "{}".
						return object.getString("version_code");
					} catch (Exception e) {
						Log.e(TAG, "json error" + e.getMessage());
					}
				}
			} else {
				Log.e(TAG, " failed " + ret);
			}
		} catch (Exception e) {
			Log.e(TAG, "download exceptions " + e);
		} finally {
			// Closes the connection on every outcome, whether or not the body was read.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	private boolean isLandScape() {
		// Decides which phone-number format the country listener asks for.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		collectutils = new CollectFeedbackUtils(this);
		// Both branches show a back affordance; on the global build, API 21 uses the up arrow,
		// while other API levels show the back drawable as the home logo.
		if(collectutils.isGlobalVersion()){
			if(Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP){
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(false);
			}else{
				actionBar.setLogo(R.drawable.sns_feedback_back);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
		}else{
			actionBar.setLogo(R.drawable.sns_feedback_back);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		actionBar.setTitle(R.string.sns_contact_title);
		// Layout work is deferred to the handler, so it runs after onCreate returns, on a later
		// pass of the main loop.
		handler.sendEmptyMessage(RUN_ONCREATE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

			case android.R.id.home:
				// CLEAR_TOP removes the activities above an existing instance of the target, and
				// finish drops this one too. The method reports every item as handled.
				Intent intent  = new Intent(this, JrdUserCardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			default:
				break;
		}
		return true;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog from outliving the activity's window.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss(); progressDialog = null;
		}
		// Only pending update results are removed; other queued messages, such as SHOWUPDATEDLG,
		// can still be handled.
		if (handler != null) {
    		handler.removeMessages(UPDATE_STATIONS_OK);
    		handler.removeMessages(UPDATE_STATIONS_FAILED);
    	}
		
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        // Inflating the layout again resets both spinners and the station list, and restarts the
        // worker thread along with its version check.
        handler.sendEmptyMessage(RUN_ONCREATE);
    }
	
	
}
