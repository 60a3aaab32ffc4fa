/*
 * Drives the customer-service screens under Robolectric against the VendorWww stub and the
 * DeviceGeocoder shadow. The terms screen leads to the station list, where province and city
 * spinners filter stations read from a local file and each row offers calling and navigation. The
 * list's popup menu downloads a newer station file or lists stations around the current GPS fix,
 * and the map screen marks a geocoded address. The shared steps run in order: openCustomerService,
 * throughTerms and openList, then pick, row and popupItem on the opened list. Geocoder answers
 * wait in static collections on the shadow, so every test clears them first.
 */
package com.obdarel.usercard.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.ralsadex.login.LoginSteps;

import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.VendorWww;

/** China customer service: terms, browsing, calling, updating, stations around, the station map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CustomerServiceTest {
	/**
	 * Application context used across the tests for preferences, system services, files and
	 * strings.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		VendorWww.start();
		// AT_FIX and BY_NAME are static, so answers queued by one test would otherwise reach the
		// next.
		DeviceGeocoder.AT_FIX.clear();
		DeviceGeocoder.BY_NAME.clear();
	}

	/**
	 * Polls for up to 500 rounds, each idling the main looper and then sleeping 20 ms, about 10
	 * seconds in all; the final assert fails the test if the condition never held.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** From the app's start: main-screen consent, then the grid's customer service item. */
	private Intent openCustomerService() {
		JrdUserCardActivity main = LoginSteps.mainScreen().get();
		android.widget.GridView grid = main.findViewById(R.id.list);
		// Grid position 2 is the customer-service entry; the terms screen is not built here, and
		// only the intent the main screen issued is returned.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerClauseActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Accepts or refuses the customer-service terms and opens the list screen they lead to. */
	private ListStationsActivity throughTerms(boolean accept) throws Exception {
		// The terms screen is built from that intent so it gets the same extras the app passed.
		CustomerClauseActivity terms = Robolectric.buildActivity(CustomerClauseActivity.class,
				openCustomerService()).setup().get();
		if (accept) {
			// Accepting takes ticking the choice box before OK, while refusing only presses
			// cancel; either way the list screen comes next.
			terms.findViewById(R.id.sns_feedback_clause_choice).performClick();
		}
		terms.findViewById(accept ? R.id.sns_feedback_clause_ok : R.id.sns_feedback_clause_cancel).performClick();
		assertTrue(terms.isFinishing());
		Intent next = Shadows.shadowOf(terms).getNextStartedActivity();
		assertEquals(ListStationsActivity.class.getName(), next.getComponent().getClassName());
		return openList(next);
	}

	private static ListStationsActivity openList(Intent intent) throws Exception {
		final ListStationsActivity list = Robolectric.buildActivity(ListStationsActivity.class, intent).setup().get();
		// The test waits until the list has an adapter, the sign that its stations have been
		// loaded.
		waitFor(() -> list.getListView().getAdapter() != null);
		return list;
	}

	/** Picks the spinner entry with that text and lets the chained spinners reload. */
	public static void pick(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (text.equals(spinner.getAdapter().getItem(i))) {
				// Selecting fires the spinner's listener through the main looper, and idling lets
				// the dependent spinner and the list reload before the caller checks them.
				spinner.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(text + " not offered");
	}

	/**
	 * Finds a listed station by name or fails the test, so it serves both to fetch a station and
	 * to assert that it is there.
	 */
	static StationInfo row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StationInfo s = (StationInfo) list.getAdapter().getItem(i);
			if (s.getName().equals(name)) {
				return s;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static View rowView(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((StationInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
				// A fresh row view is built from the adapter so its buttons can be clicked without
				// laying out the list.
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static void popupItem(ListStationsActivity list, int id) {
		// The first options-menu item's action view opens a PopupWindow, and the latest popup is
		// then searched for the item id.
		Shadows.shadowOf(list).getOptionsMenu().getItem(0).getActionView().performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void acceptTermsBrowseTwoProvincesCallAndGo() throws Exception {
		ListStationsActivity list = throughTerms(true);
		// Accepting the terms stores 1 under customerprivacypolicy.
		assertEquals(1, SharedPreferenceUtil.readInt(app, "customerprivacypolicy"));
		Spinner pro = list.findViewById(R.id.customerservice_liststations_spinner_pro);
		Spinner city = list.findViewById(R.id.customerservice_liststations_spinner_city);
		pick(pro, "北京");
		// Beijing lists two stations straight after the province is chosen, while Guangdong is
		// then narrowed to Shenzhen with the city spinner.
		assertEquals(2, list.getListView().getAdapter().getCount());
		row(list.getListView(), "北京海淀服务中心");
		pick(pro, "广东");
		pick(city, "深圳");
		assertEquals(2, list.getListView().getAdapter().getCount());

		View futian = rowView(list.getListView(), "深圳福田服务中心");
		// A station with two numbers shows them on separate lines, and calling offers both of them
		// in a chooser.
		assertEquals("0755-83210001\n0755-83210002",
				((android.widget.TextView) futian.findViewById(R.id.station_num)).getText().toString());
		futian.findViewById(R.id.call).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, Shadows.shadowOf(chooser).getItems().length);
		Shadows.shadowOf(chooser).clickOnItem(1);
		Intent dial = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Item 1 of the chooser dials the second number; ACTION_DIAL opens the dialer without
		// placing the call.
		assertEquals("tel:0755-83210002", dial.getDataString());

		// "go" hands the address (cut before "（") to Baidu Maps as a search, or asks to install it.
		futian.findViewById(R.id.go).performClick();
		Intent go = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals("geo:0.0,0.0?q=" + Uri.encode("深圳市福田区深南大道1001号"), go.getDataString());
		assertEquals("com.baidu.BaiduMap", go.getPackage());
		// From here on, intents that resolve to no installed activity fail as they would on a
		// device without Baidu Maps, so the second go shows the install toast.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		futian.findViewById(R.id.go).performClick();
		assertEquals(app.getString(R.string.sns_usercenter_customerservice_install_baidumap),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateSitesDownloadsTheStationFile() throws Exception {
		ListStationsActivity list = throughTerms(true);
		// popmenu2 is the update item, and the updated toast appears once the download has
		// finished.
		popupItem(list, R.id.popmenu2);
		waitFor(() -> app.getString(R.string.sns_customerservice_updatesites_dataupdated_v2)
				.equals(ShadowToast.getTextOfLatestToast()));

		// The next visit reads the downloaded file, which holds one station more.
		ListStationsActivity again = openList(new Intent(app, ListStationsActivity.class));
		pick((Spinner) again.findViewById(R.id.customerservice_liststations_spinner_pro), "广东");
		pick((Spinner) again.findViewById(R.id.customerservice_liststations_spinner_city), "广州");
		row(again.getListView(), "广州越秀服务中心");
	}

	/** The next GPS fix is in Beijing's Haidian district. */
	private void fixInHaidian() {
		// Sets the last known GPS location, and the address queued below is what the geocoder
		// shadow answers for the fix.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address here = new Address(Locale.CHINA);
		here.setLocality("北京市");
		here.setSubLocality("海淀区");
		// The locality keeps the city suffix, while the screen started later receives the bare
		// city name in its extra.
		DeviceGeocoder.AT_FIX.add(here);
	}

	@Test
	public void stationsAroundListsTheDistrictOfTheFix() throws Exception {
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		fixInHaidian();

		ListStationsActivity list = throughTerms(true);
		popupItem(list, R.id.popmenu1);
		// popmenu1 lists stations around; with a fix already known, the list starts that screen at
		// once with the city extra.
		Intent around = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals("北京", around.getStringExtra("city"));
		StationsAroundActivity a = Robolectric.buildActivity(StationsAroundActivity.class, around).setup().get();
		waitFor(() -> a.getListView().getAdapter() != null);
		// Only the Haidian station is listed, because the district from the fix filters the city's
		// stations.
		assertEquals(1, a.getListView().getAdapter().getCount());
		row(a.getListView(), "北京海淀服务中心");
		// A refresh sets a new adapter, so the wait compares object identity with the one shown
		// before.
		final Object shown = a.getListView().getAdapter();
		Shadows.shadowOf(a).clickMenuItem(R.id.menu_refress); // re-reads the local file
		waitFor(() -> a.getListView().getAdapter() != shown);
		row(a.getListView(), "北京海淀服务中心");
	}

	@Test
	public void stationsAroundTappedTwiceBeforeAFixOpensTheScreenOnce() throws Exception {
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		ListStationsActivity list = throughTerms(true);
		popupItem(list, R.id.popmenu1);
		// A second tap before any fix is known must not lead to a second screen.
		popupItem(list, R.id.popmenu1); // again, while no fix is known yet
		fixInHaidian();
		for (int i = 0; i < 3; i++) {
			// Each idle runs the main looper's tasks due within the next 5 seconds, three times
			// over, after the fix has appeared.
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		}
		assertEquals(StationsAroundActivity.class.getName(),
				Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Exactly one screen start was recorded, so a second getNextStartedActivity finds none.
		assertNull(Shadows.shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void stationsAroundAfterRefusedTermsAsksThenOffersGpsSettings() throws Exception {
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		// GPS hardware is present but the provider is switched off, which is the case that leads
		// to the settings offer.
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Refusing the terms still opens the list, but stations around then shows a question
		// dialog first.
		ListStationsActivity list = throughTerms(false);
		popupItem(list, R.id.popmenu1);
		// Answering that dialog negatively is followed by the dialog asking to turn GPS on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sns_dialog_content_open_gps), Shadows.shadowOf(gps).getMessage().toString());
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void stationMapMarksTheGeocodedAddress() throws Exception {
		Address found = new Address(Locale.CHINA);
		found.setLatitude(39.98);
		found.setLongitude(116.31);
		// The map screen geocodes its addr extra, and the shadow answers with this address for
		// that exact string.
		DeviceGeocoder.BY_NAME.put("北京市海淀区中关村大街27号", found);
		Intent intent = new Intent(app, StationMapActivity.class).putExtra("addr", "北京市海淀区中关村大街27号")
				.putExtra("city", "北京").putExtra("name", "北京海淀服务中心");
		StationMapActivity map = Robolectric.buildActivity(StationMapActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		// A single overlay on the map view marks the geocoded station.
		assertEquals(1, ((com.baidu.mapapi.MapView) map.findViewById(R.id.bmapView)).getOverlays().size());
	}

	@Test
	public void filtersAndMalformedFile() throws Exception {
		StationInfoUtil util = new StationInfoUtil(app);
		// These counts come from the station file that exists before any download: two provinces,
		// two Guangdong cities, one Guangzhou station, and filtering by district inside a city.
		assertEquals(2, util.getAllProvincesFromLocalFile().size());
		assertEquals(2, util.getCitiesByProvinceFromLocal("广东").size());
		assertEquals(1, util.getStationsByCityFromLocal("广州").size());
		assertEquals(1, util.getStationsByDistrictFromLocal("北京", "朝阳区").size());
		assertEquals(0, util.getStationsByDistrictFromLocal("北京", "西城区").size());

		// A broken downloaded file reads as no stations, so the assets copy is used instead.
		FileOutputStream out = app.openFileOutput(StationInfoUtil.MAPFILE, Context.MODE_PRIVATE);
		out.write("<stations><station><province>广东</province>".getBytes("UTF-8"));
		out.close();
		// The XML stops inside a station, and the parser returns an empty list instead of throwing
		// or giving partial stations.
		assertEquals(0, new ObtainServiceStationInfoXml().parse(app.openFileInput(StationInfoUtil.MAPFILE)).size());
		assertEquals(5, new StationInfoUtil(app).loadStationsFromLocalFile().size());
	}
}
