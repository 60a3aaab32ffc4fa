/*
 * Tests the global contact screen reached from the main grid under the mcc001 qualifier, with
 * DeviceGeocoder as the geocoder shadow and AllStubs started before each test. open navigates to
 * the screen and waits until the region spinner is filled. country picks through the region and
 * country spinners, rowOf finds a listed centre by name, and updateQuestion waits for the update
 * prompt. The version stored under VERSION decides whether that prompt appears: tests that preset
 * "2" skip it, and the others answer it and check the toast and the stored value.
 */
package com.obdarel.usercard.globalcustomerservice;

import static com.obdarel.usercard.customerservice.CustomerServiceTest.pick;
import static com.obdarel.usercard.customerservice.CustomerServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.customerservice.DeviceGeocoder;
import com.obdarel.usercard.customerservice.StationInfo;
import com.ralsadex.login.LoginSteps;

import java.io.ByteArrayInputStream;
import java.util.List;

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

import stub.AllStubs;
import stub.Stubs;

/** Global contact screen: repair centres and hotlines by region and country, updates, the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001", shadows = DeviceGeocoder.class)
public class GlobalStationsTest {
	/**
	 * Preference key holding the station data version; once it reads "2", a later start does not
	 * ask to update.
	 */
	private static final String VERSION = "key_global_station_version";
	/**
	 * The Robolectric application, read once per test instance.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AllStubs.start();
	}

	/** From the app's start: global main screen, consent, then the grid's contact item. */
	private GlobalListStationsActivity open() throws Exception {
		JrdUserCardActivity main = LoginSteps.mainScreen().get();
		GridView grid = main.findViewById(R.id.list);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		final GlobalListStationsActivity a = Robolectric.buildActivity(GlobalListStationsActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		// The spinner and its adapter only exist after loading, so waitFor polls until both are
		// present.
		waitFor(() -> a.findViewById(R.id.customerservice_liststations_spinner_region) != null
				&& ((Spinner) a.findViewById(R.id.customerservice_liststations_spinner_region)).getAdapter() != null);
		return a;
	}

	/**
	 * The region is picked first because the country spinner's choices depend on it.
	 */
	private static void country(GlobalListStationsActivity a, String region, String country) {
		pick((Spinner) a.findViewById(R.id.customerservice_liststations_spinner_region), region);
		pick((Spinner) a.findViewById(R.id.customerservice_liststations_spinner_county), country);
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows may be StationInfo or StationGlobalInfo, and any other item type throws
			// ClassCastException; a name that matches no row raises an AssertionError.
			String n = item instanceof StationInfo ? ((StationInfo) item).getName() : ((StationGlobalInfo) item).getName();
			if (n.equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static AlertDialog updateQuestion() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing the message text makes the check fail if some other dialog was shown last.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sns_global_customerservice_liststations_update_message),
				Shadows.shadowOf(ask).getMessage().toString());
		return ask;
	}

	@Test
	public void browseRegionsCountriesAndDialAHotline() throws Exception {
		// Presetting "2" keeps the update prompt out of the way while browsing.
		SharedPreferenceUtil.saveString(app, VERSION, "2");
		GlobalListStationsActivity a = open();
		ListView list = a.getListView();
		TextView hotline = a.findViewById(R.id.cust_hotline);

		country(a, "EUROPE", "Germany");
		// Germany lists two centres; its online repair row hides the show view and shows the help
		// website text.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("0800 200 001", hotline.getText().toString());
		View online = list.getAdapter().getView(rowOf(list, "Germany online repair"), null, list);
		assertEquals(View.GONE, online.findViewById(R.id.sns_global_customerservice_station_item_show).getVisibility());
		assertEquals(app.getString(R.string.sns_global_customerservice_alcatelhelp_website),
				((TextView) online.findViewById(R.id.sns_global_customerservice_station_item_help)).getText().toString());

		country(a, "EUROPE", "France");
		assertEquals(1, list.getAdapter().getCount());
		// The two hotlines are joined by a newline; the call button offers them as a list, and
		// item 1 dials the second number.
		assertEquals("0800 100 001\n0800 100 002", hotline.getText().toString());
		a.findViewById(R.id.hotline_call).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("tel:0800 100 002", Shadows.shadowOf(a).getNextStartedActivity().getDataString());

		country(a, "ASIA PACIFIC", "China");
		// China brings up an extra province spinner, and picking 北京 lists that city's centre and
		// its hotline.
		assertEquals(View.VISIBLE, a.findViewById(R.id.customerservice_liststations_china).getVisibility());
		pick((Spinner) a.findViewById(R.id.global_customerservice_liststations_spinner_pro), "北京");
		rowOf(list, "北京朝阳服务中心");
		assertEquals("400-800-0001", hotline.getText().toString());
		// "go" asks Baidu Maps to search for the station's address.
		list.getAdapter().getView(rowOf(list, "北京朝阳服务中心"), null, list).findViewById(R.id.go).performClick();
		// The query is the Uri-encoded address, with 0.0,0.0 as the point.
		assertEquals("geo:0.0,0.0?q=" + Uri.encode("北京市朝阳区建国路88号"),
				Shadows.shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void acceptedUpdateAddsTheNewCentreAndStoresTheVersion() throws Exception {
		GlobalListStationsActivity a = open();
		AlertDialog ask = updateQuestion();
		// Accepting the update shows the success toast, stores version "2" and adds Lyon Repair
		// Centre to France.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.sns_global_customerservice_liststations_update_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", SharedPreferenceUtil.readString(app, VERSION));
		country(a, "EUROPE", "France");
		rowOf(a.getListView(), "Lyon Repair Centre");

		// The next start finds the stored version current and does not ask again.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		open();
		// The pause and idle give the second start time to check the version; assertSame passes
		// only if no newer alert dialog was created.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedUpdateOffersRetryAndCancelReportsFailure() throws Exception {
		Stubs.route(443, "www.vendor.example", "/", // replaced again by VendorWww.start() in setUp
				exchange -> Stubs.send(exchange, 503, "text/plain", "down"));
		open();
		updateQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.sns_global_customerservice_liststations_retry_message)
				.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// On the retry prompt the negative button gives up: the failed toast appears and the
		// version stays unset.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.sns_global_customerservice_liststations_update_failed),
				ShadowToast.getTextOfLatestToast());
		assertNull(SharedPreferenceUtil.readString(app, VERSION));
	}

	@Test
	public void centreMapShowsTheMarkerOrClosesWhenNotFound() throws Exception {
		SharedPreferenceUtil.saveString(app, VERSION, "2");
		GlobalListStationsActivity a = open();
		country(a, "EUROPE", "France");
		ListView list = a.getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.go).performClick();
		Intent go = Shadows.shadowOf(a).getNextStartedActivity();
		// The go button starts the map with the centre's address in the address extra.
		assertEquals("12 Rue de Rivoli, 75001 Paris", go.getStringExtra("address"));
		StationMapActivity map = Robolectric.buildActivity(StationMapActivity.class, go).setup().get();
		final MapView view = map.findViewById(R.id.mapview);
		// Polls until the map has one overlay, the marker.
		waitFor(() -> view.getOverlays().size() == 1);
		// The map is centred on the geocoder stand-in's point for that address.
		Point at = view.getProjection().toPixels(new GeoPoint(48860600, 2337600), null);
		assertEquals(view.getWidth() / 2.0, at.x, 1);
		assertEquals(view.getHeight() / 2.0, at.y, 1);
		// Drawing into a 200 x 200 bitmap runs the marker overlay's draw code.
		view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		final StationMapActivity lost = Robolectric.buildActivity(StationMapActivity.class,
				new Intent(app, StationMapActivity.class).putExtra("address", "1 Nowhere Street")).setup().get();
		// An address the geocoder cannot find makes the map finish itself and show the not-found
		// toast.
		waitFor(() -> lost.isFinishing());
		assertEquals(app.getString(R.string.sns_global_customerservice_station_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lookupsAndParsers() throws Exception {
		StationHotlineInfoUtil util = new StationHotlineInfoUtil(app);
		assertEquals(2, util.getAllRegionsFromLocalFile().size());
		assertEquals(2, util.getCountriesByRegionsFromLocal("EUROPE").size());
		assertEquals(2, util.getStationsByCountryFromLocal("Germany").size());
		// A country name with a space inside still finds Germany's hotline, while a country with
		// no hotline gives null.
		assertEquals("0800 200 001", util.getHotlineFromCountryFromLocal("GER MANY").getContact());
		assertNull(util.getHotlineFromCountryFromLocal("Italy"));

		ObtainServiceStationHotlineInfoXml xml = new ObtainServiceStationHotlineInfoXml();
		List<StationGlobalInfo> centres = xml.parseStations(new ByteArrayInputStream(
				"<centers><center><region>EUROPE</region><country>Spain</country></center></centers>".getBytes("UTF-8")));
		// A missing address and email come back as empty strings, not null.
		assertEquals("", centres.get(0).getAddress());
		assertEquals("", centres.get(0).getEmail());
		// Unclosed XML yields an empty list rather than an exception, and parseHotlines of null
		// also gives an empty list.
		assertEquals(0, xml.parseStations(new ByteArrayInputStream("<centers><center>".getBytes("UTF-8"))).size());
		assertEquals(0, xml.parseHotlines(null).size());
	}
}
