/*
 * Exercises the map screen, its list view, the wink-posting screen and wink details end to end,
 * driving the screens through Jobs and the app's web service classes. Each test signs fresh users
 * up with the private signUp helper, which leaves the last one logged in, then places them and
 * their winks with locate and post at small offsets from a random place held per test instance.
 * Screens are then opened and the test waits on what they show: waitCount polls the map's total
 * label, marker finds tagged marker views, and drain blocks until queued AsyncTasks have run.
 * Order matters, because whoever signed up last acts, so openMap signs the viewer up after the
 * data it should see is placed.
 */
package com.vellerix.geowinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.webservice.WSLocationUpdate;
import com.vellerix.geowinks.webservice.WSMywinksDetail;
import com.vellerix.geowinks.webservice.WSPostWink;
import com.vellerix.geowinks.webservice.WSSignUp;
import com.vellerix.geowinks.webservice.WSViewGallery;
import com.vellerix.geowinks.webservice.WSViewProfile;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map and wink jobs: find on map, the list, posting, drafts, edits and location fixes. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * Posted winks use this time, and two tests compare it verbatim with screen text, so it must
	 * keep the format the screens print and stay inside the range the date filter test picks.
	 */
	private static final String PAST = "03/10/2021 10:00:00 AM";
	/**
	 * The web service classes are built from this instance, and the tests set its current
	 * coordinates directly.
	 */
	private final GeowinksApplication app = (GeowinksApplication) RuntimeEnvironment.getApplication();
	/** A random place of our own, away from other tests' places. */
	private final double lat = -45 + Math.random() * 30, lng = -70 + Math.random() * 30;

	/** Signs a user up and loads the profile as the sign-up screen does; that user is logged in. */
	private String signUp(String gender, String status) {
		// The unique name is both the login and the title the user's marker carries, since data
		// persists between tests.
		String name = Jobs.unique("map");
		// Jobs.signUp asserts status 200, so a failed sign-up stops the test here.
		Jobs.signUp(name, gender, status, "hi");
		// Loads the profile as the sign-up screen would; its result is not checked.
		new WSViewProfile(app).executeService();
		return name;
	}

	/** The logged-in user's location reaches the server, near our place. */
	private void locate(double dLat, double dLng) {
		// Offsets are added to the instance's place; a place at -30 with dLat 0.001 gives -29.999.
		app.setCurrentLat(lat + dLat);
		app.setCurrentLong(lng + dLng);
		WSLocationUpdate update = new WSLocationUpdate(app);
		// Sends the coordinates just set for the logged-in user.
		update.executeService();
		// Checking 200 here makes a failed update fail at its cause rather than later as a missing
		// marker.
		assertEquals("200", update.getErrorCode());
	}

	/** The logged-in user posts ("p") or drafts ("d") a wink near our place; returns its id. */
	private String post(double dLat, double dLng, String text, String date, String status) {
		WSPostWink post = new WSPostWink(app);
		// Coordinates go as strings built by concatenation, so -29.999 is sent as "-29.999"; the
		// last argument is the status.
		post.executeService("1 Main St", "", "" + (lat + dLat), "" + (lng + dLng), date, text, "", "", "", "", status);
		assertEquals("200", post.getErrorCode());
		// The id is read from the service only after the 200 check.
		return post.getWinkid();
	}

	/** The device's own fix near our place, as the map's my-location layer reads it. */
	private Location deviceAt(double dLat, double dLng) {
		Location fix = Jobs.fix(lat + dLat, lng + dLng);
		// A new Location carries time 0, so the fix is stamped with the current clock.
		fix.setTime(System.currentTimeMillis());
		// Sets the GPS provider's last known fix in the shadow location manager.
		Jobs.gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	/** A new user of this gender, its device at our place, opens the map; waits for its first results. */
	private FindOnMapActivity openMap(String gender) throws Exception {
		// The viewer signs up last so that it is the logged-in user, but it is never sent to the
		// server with locate.
		signUp(gender, "P");
		deviceAt(0, 0);
		FindOnMapActivity map = Jobs.open(FindOnMapActivity.class, new Intent());
		// Either prefix means the first fetch has finished, whether or not it found anything.
		waitCount(map, "Showing", "No data");
		return map;
	}

	/** A new user, its device at our place, opens the wink screen. */
	private WinksActivity openWinks() {
		signUp("F", "P");
		deviceAt(0, 0);
		return Jobs.open(WinksActivity.class, new Intent());
	}

	/**
	 * Passes once the count label starts with any given prefix; "Showing" matches "Showing 3 of
	 * 3".
	 */
	private static void waitCount(Activity map, String... shown) throws Exception {
		final TextView count = (TextView) map.findViewById(R.id.find_on_map_txt_total_count);
		Jobs.waitUntil(() -> {
			for (String s : shown)
				if (count.getText().toString().startsWith(s))
					return true;
			return false;
		});
	}

	/** The marker view with this title (a wink's title is empty, so then the snippet's start). */
	private static ImageView marker(Activity screen, String title) {
		for (View view : Jobs.markers(screen)) {
			Marker m = (Marker) view.getTag();
			// && binds tighter than ||, so this is an exact title match, or an empty title whose
			// snippet starts with the text; a snippet of "sunset walk" plus a newline and time
			// matches "sunset walk".
			if (title.equals(m.getTitle()) || m.getTitle().isEmpty() && m.getSnippet().startsWith(title))
				return (ImageView) view;
		}
		// Null lets tests assert that a marker is absent.
		return null;
	}

	private static int icon(ImageView marker) {
		// The resource id the drawable was made from, compared with R.drawable constants.
		return shadowOf(marker.getDrawable()).getCreatedFromResId();
	}

	private static com.google.android.gms.maps.GoogleMap mapOf(Activity screen) {
		// The map comes from the fragment with id map, so the screen must be a FragmentActivity.
		return ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
	}

	/** Pans the map so its centre is near our place. */
	private void pan(Activity screen, double dLat, double dLng) {
		// Moves the camera to the offset place at a fixed zoom; the map screen fetches again when
		// its camera moves.
		mapOf(screen).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat + dLat,
				lng + dLng), 15.5f, 0)));
	}

	/** Taps the wink screen's map at its centre and waits for the address found there. */
	private static void tapMap(Activity winks) throws Exception {
		// the map's own view, inside the fragment's wrapper, takes the tap
		((ViewGroup) ((FragmentActivity) winks).getSupportFragmentManager().findFragmentById(R.id.map).getView())
				.getChildAt(0).performClick();
		// The field fills in only after the background lookup for the tapped point returns.
		TextView address = (TextView) winks.findViewById(R.id.winks_activity_edtxt_location);
		Jobs.waitUntil(() -> address.getText().length() > 0);
	}

	/** Picks a date, then a time, in the pickers the screen shows. */
	private static void pick(Calendar when) {
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		// The time picker is opened by the date picker's positive button, and idling the looper
		// lets it show.
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After that idle the latest dialog is the time picker, not the date picker.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// Months are passed 1-based and Calendar's are 0-based, so 5 becomes index 4; minutes are
		// zeroed but seconds keep the current clock's, hence the tests match any two digits there.
		c.set(year, month - 1, day, hour, 0);
		return c;
	}

	/** Waits until the app's background tasks started so far have run. */
	private static void drain() throws Exception {
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		// The serial executor runs tasks one at a time in order, so this empty task completes only
		// after every task queued on it before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		Jobs.waitUntil(done::isDone);
	}

	/**
	 * Three markers show: the two located users and the wink, since the viewer never sent its
	 * location; the icon checks pin gender and status to one icon each.
	 */
	@Test
	public void mapShowsPeopleAndWinksNearTheCamera() throws Exception {
		String ann = signUp("F", "P");
		locate(0.001, 0);
		post(0, 0.001, "coffee at noon", PAST, "p");
		String bob = signUp("M", "A");
		locate(-0.001, 0);
		FindOnMapActivity map = openMap("F");
		assertEquals("Showing 3 of 3", Jobs.text(map, R.id.find_on_map_txt_total_count));
		assertEquals(R.drawable.ic_female_green, icon(marker(map, ann)));
		assertEquals(R.drawable.ic_male_gray, icon(marker(map, bob)));
		assertEquals(R.drawable.ic_green_pin, icon(marker(map, "coffee at noon")));

		// the header's refresh fetches again: the user's own new wink shows grey
		post(0.001, 0.001, "my own wink", PAST, "p");
		// Refreshing fetches again, so the wink posted after the map opened makes four.
		Jobs.tap(map, R.id.commonheader_header_btn_refresh);
		waitCount(map, "Showing 4");
		assertEquals(R.drawable.map_marker_grey, icon(marker(map, "my own wink")));

		// moving the camera fetches for the new place, where nobody is
		pan(map, 0.1, 0);
		// Nothing stands at the new centre, so the label reads "No data" and the located user's
		// marker is gone.
		waitCount(map, "No data");
		assertNull(marker(map, ann));
	}

	@Test
	public void dateFilterShowsOnlyWhatTheRangeHolds() throws Exception {
		signUp("F", "P");
		locate(0.001, 0);
		post(0, 0.001, "in range", PAST, "p");
		post(0, -0.001, "too late", "07/10/2022 10:00:00 AM", "p");
		FindOnMapActivity map = openMap("M");
		// The located user and both winks; the viewer is not counted.
		assertEquals("Showing 3 of 3", Jobs.text(map, R.id.find_on_map_txt_total_count));

		Jobs.tap(map, R.id.find_on_map_img_map_filter);
		// a start picker cancelled leaves the start empty when the end is picked
		Jobs.tap(map, R.id.find_on_map_txt_start_date);
		// Cancels the start picker without choosing.
		ShadowDialog.getLatestDialog().cancel();
		Jobs.tap(map, R.id.find_on_map_txt_end_date);
		pick(at(2021, 12, 31, 23));
		// Picking only the end leaves the start field empty.
		assertEquals("", Jobs.text(map, R.id.find_on_map_txt_start_date));
		Jobs.tap(map, R.id.find_on_map_txt_start_date);
		pick(at(2021, 3, 1, 9));
		Jobs.tap(map, R.id.find_on_map_txt_end_date);
		pick(at(2021, 12, 31, 23));
		// With both ends set the count drops to one, so the located user is left out as well as
		// the later wink.
		waitCount(map, "Showing 1 of 1");
		assertNotNull(marker(map, "in range"));
		assertNull(marker(map, "too late"));

		// closing the filter drops the range for the next pan
		Jobs.tap(map, R.id.find_on_map_img_map_filter);
		// A very small pan only triggers a new fetch at nearly the same place.
		pan(map, 0.0001, 0);
		waitCount(map, "Showing 3 of 3");
	}

	@Test
	public void dateFilterRejectsFutureDatesAndAStartAfterTheEnd() throws Exception {
		FindOnMapActivity map = openMap("F");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Jobs.tap(map, R.id.find_on_map_img_map_filter);

		Jobs.tap(map, R.id.find_on_map_txt_start_date);
		pick(tomorrow);
		// A start in the future brings an alert and clears the start field.
		assertEquals(map.getString(R.string.find_on_map_alert_startdate), Jobs.alert());
		assertEquals("", Jobs.text(map, R.id.find_on_map_txt_start_date));

		Jobs.tap(map, R.id.find_on_map_txt_end_date);
		pick(tomorrow);
		assertEquals(map.getString(R.string.find_on_map_alert_enddate), Jobs.alert());

		Jobs.tap(map, R.id.find_on_map_txt_start_date);
		pick(at(2022, 1, 1, 9));
		Jobs.tap(map, R.id.find_on_map_txt_end_date);
		pick(at(2021, 1, 1, 9));
		// A start after the end brings its own alert.
		assertEquals(map.getString(R.string.find_on_map_alert_end_date_startdate), Jobs.alert());
	}

	@Test
	public void addressSearchMovesTheMapToThePlacePicked() throws Exception {
		signUp("F", "P");
		// Mumbai, from the geocoding stand-in's places
		WSPostWink post = new WSPostWink(app);
		String text = Jobs.unique("mumbai ");
		// Posted directly so the wink sits at the place the search later finds.
		post.executeService("Fort", "", "19.0765", "72.8778", PAST, text, "", "", "", "", "p");
		FindOnMapActivity map = openMap("M");
		Jobs.tap(map, R.id.find_on_map_img_search);

		Jobs.type(map, R.id.find_on_map_edt_search_zip_city, "Atlantis");
		((TextView) map.findViewById(R.id.find_on_map_edt_search_zip_city)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A name that finds nothing brings this alert, which is confirmed to dismiss it.
		Jobs.waitUntil(() -> map.getString(R.string.google_service_not_avilable).equals(Jobs.alert()));
		Jobs.confirm();

		Jobs.type(map, R.id.find_on_map_edt_search_zip_city, "400001");
		((TextView) map.findViewById(R.id.find_on_map_edt_search_zip_city)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// This search returns several places, shown as a list dialog.
		Jobs.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		Jobs.choose(0);
		Jobs.waitUntil(() -> marker(map, text) != null);
		// Choosing the first entry moves the camera there, checked to within 1e-6.
		assertEquals(19.0761, mapOf(map).getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void currentLocationButtonRecentresTheMap() throws Exception {
		FindOnMapActivity map = openMap("F");
		// Pans away first so that recentring is visible.
		pan(map, 1, 1);
		Location fix = deviceAt(0.002, 0.002);
		Jobs.tap(map, R.id.find_on_map_img_fetch_current_loc);
		// The button centres the camera exactly on the new device fix.
		assertEquals(fix.getLatitude(), mapOf(map).getCameraPosition().target.latitude, 1e-9);
		assertEquals(fix.getLongitude(), mapOf(map).getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void tappingAMarkerShowsItsInfoWindowWhichOpensTheProfileOrWink() throws Exception {
		String ann = signUp("F", "P");
		// An uploaded 8-pixel image becomes the profile picture, so the badge can load something
		// other than the noimage drawable.
		new WSSignUp(app).executeImgUploadService(Jobs.upload("profile", 8));
		locate(0.001, 0);
		String winkId = post(0, 0.001, "sunset walk", PAST, "p");
		FindOnMapActivity map = openMap("M");

		marker(map, ann).performClick();
		// The info window is the parent of the badge view.
		final ViewGroup window = (ViewGroup) map.findViewById(R.id.badge).getParent();
		assertEquals(ann, ((TextView) window.findViewById(R.id.title)).getText().toString());
		ImageView badge = (ImageView) window.findViewById(R.id.badge);
		// The badge image loads in the background, so the test waits for the drawable to change.
		Jobs.waitUntil(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() != R.drawable.noimage);
		window.performClick();
		// Tapping a user's window starts the profile screen.
		Intent profile = shadowOf(map).getNextStartedActivity();
		assertEquals(ViewUserProfileActivity.class.getName(), profile.getComponent().getClassName());

		marker(map, "sunset walk").performClick();
		// A wink's snippet is its text, a newline, then its time.
		assertEquals("sunset walk\n" + PAST, ((TextView) window.findViewById(R.id.snippet)).getText().toString());
		window.performClick();
		Intent wink = shadowOf(map).getNextStartedActivity();
		assertEquals(MyWinkDetailsActivity.class.getName(), wink.getComponent().getClassName());
		assertEquals(winkId, wink.getStringExtra("INTENT_WINKID"));
		// Another user's wink opens flagged as another's.
		assertTrue(wink.getBooleanExtra("IS_WINK_OF_OTHER", false));

		// one's own wink opens as one's own posted wink, with Edit and Remove
		String mine = post(0.001, 0.001, "my own wink", PAST, "p");
		Jobs.tap(map, R.id.commonheader_header_btn_refresh);
		Jobs.waitUntil(() -> marker(map, "my own wink") != null);
		marker(map, "my own wink").performClick();
		window.performClick();
		MyWinkDetailsActivity details = (MyWinkDetailsActivity) Jobs.next(map);
		assertEquals(mine, details.getIntent().getStringExtra("INTENT_WINKID"));
		Jobs.waitUntil(() -> Jobs.shown(details, R.id.mywinks_detail_activity_btn_edit));
		// One's own posted wink shows both Edit and Remove once its details load.
		assertTrue(Jobs.shown(details, R.id.mywinks_detail_activity_btn_remove));
	}

	@Test
	public void viewAsListPagesPeopleAndWinksAndOpensThem() throws Exception {
		String ann = signUp("F", "P");
		locate(0.001, 0);
		// Eleven winks, each 0.0001 further east.
		for (int i = 0; i < 11; i++)
			post(0, 0.0001 * i, "wink " + i, PAST, "p");
		FindOnMapActivity map = openMap("M");
		Jobs.tap(map, R.id.find_on_map_btn_view_list);
		Activity list = Jobs.next(map);
		ListView rows = (ListView) list.findViewById(R.id.userlist_activity_list_users);
		// The people tab lists only the located user; the viewer has no location on the server.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		Intent profile = shadowOf(list).getNextStartedActivity();
		// The profile is opened with the user's name as extra.
		assertEquals(ann, profile.getStringExtra("user_name"));

		Jobs.tap(list, R.id.userlist_activity_btn_load_more);
		// Lets the people tab's load run to completion before switching tabs.
		drain();
		Jobs.tap(list, R.id.userlist_activity_btn_winklist);
		// The wink tab starts with all eleven.
		assertEquals(11, rows.getAdapter().getCount());
		View more = list.findViewById(R.id.userlist_activity_btn_load_more);
		Jobs.tap(list, R.id.userlist_activity_btn_load_more);
		// The test expects the first load-more tap to leave ten rows.
		Jobs.waitUntil(() -> rows.getAdapter().getCount() == 10);
		// Pages until the button hides; the cap of 100 stops a loop that would never end if it
		// stays.
		for (int pages = 0; more.getVisibility() == View.VISIBLE && pages < 100; pages++) {
			int held = rows.getAdapter().getCount();
			Jobs.tap(list, R.id.userlist_activity_btn_load_more);
			// Each tap is done when rows grow or the button hides.
			Jobs.waitUntil(() -> rows.getAdapter().getCount() > held || more.getVisibility() != View.VISIBLE);
		}
		// At least eleven, since winks from earlier runs may share the area.
		assertTrue(rows.getAdapter().getCount() >= 11);
		rows.performItemClick(null, 10, 10);
		Intent wink = shadowOf(list).getNextStartedActivity();
		assertEquals(MyWinkDetailsActivity.class.getName(), wink.getComponent().getClassName());

		Jobs.tap(list, R.id.userlist_activity_btn_view_map);
		// Back to map just finishes the list screen.
		assertTrue(list.isFinishing());
	}

	@Test
	public void postAWinkWithAPhotoAtAPlaceTappedOnTheMap() throws Exception {
		WinksActivity winks = openWinks();
		// Tapping the map fills the address, which the next step needs.
		tapMap(winks);
		Jobs.tap(winks, R.id.winks_activity_btn_next);
		Jobs.tap(winks, R.id.winks_activity_txt_datetime);
		pick(at(2021, 5, 4, 20));
		// Hour 20 shows as 08 PM, with whatever seconds the clock had.
		assertTrue(Jobs.text(winks, R.id.winks_activity_txt_datetime).matches("05/04/2021 08:00:\\d\\d PM"));
		String text = Jobs.unique("picnic ");
		Jobs.type(winks, R.id.winks_activity_edtxt_wink_desc, text);

		Jobs.tap(winks, R.id.winks_activity_check_img);
		// The second item of the image source dialog starts the picker whose request Jobs.pick
		// answers.
		Jobs.choose(1);
		File photo = Jobs.png(new File(app.getCacheDir(), "photo.png"), 8);
		Jobs.pick(winks, shadowOf(winks).getNextStartedActivity(), photo);
		Jobs.tap(winks, R.id.winks_activity_btn_post);
		// Posting with a photo first asks about the gallery.
		Jobs.waitUntil(() -> winks.getString(R.string.image_add_gallery_message).equals(Jobs.alert()));
		Jobs.confirm();
		FindOnMapActivity map = (FindOnMapActivity) Jobs.next(winks);
		waitCount(map, "Showing");
		assertNotNull(marker(map, text));
		// One gallery image, since the user is new.
		assertEquals(1, new WSViewGallery(app).executeService("").size());
		// The picked file is left in place after posting.
		assertTrue(photo.exists());

		// a typed place that the web geocoding finds is where the wink is posted
		WinksActivity typed = Jobs.open(WinksActivity.class, new Intent());
		// Typed without tapping the map, so Next must look the place up itself.
		Jobs.type(typed, R.id.winks_activity_edtxt_location, "Boston");
		Jobs.tap(typed, R.id.winks_activity_btn_next);
		Jobs.type(typed, R.id.winks_activity_edtxt_wink_desc, text + "b");
		Jobs.tap(typed, R.id.winks_activity_btn_post);
		FindOnMapActivity boston = (FindOnMapActivity) Jobs.next(typed);
		Jobs.waitUntil(() -> marker(boston, text + "b") != null);
	}

	@Test
	public void typingAPlaceSuggestsAddressesAndDoneGeocodesIt() throws Exception {
		WinksActivity winks = openWinks();
		Jobs.tap(winks, R.id.winks_activity_btn_next);
		// Next with no address alerts.
		assertEquals(winks.getString(R.string.winks_activity_msg_fill_the_address), Jobs.alert());

		AutoCompleteTextView address = (AutoCompleteTextView) winks.findViewById(R.id.winks_activity_edtxt_location);
		Jobs.type(winks, R.id.winks_activity_edtxt_location, "Boston");
		Jobs.waitUntil(() -> address.getAdapter() != null && address.getAdapter().getCount() > 0);
		// Typing fetches suggestions in the background; the test checks the first.
		assertEquals("Boston, MA 02108, USA", address.getAdapter().getItem(0));
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Jobs.waitUntil(() -> marker(winks, "Boston") != null);
		// Done looks the place up, drops a marker and centres the camera there.
		assertEquals(42.3601, mapOf(winks).getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void winkRulesFutureDateMissingTextAndPhotoOverThreeMegabytes() throws Exception {
		WinksActivity winks = openWinks();
		tapMap(winks);
		Jobs.tap(winks, R.id.winks_activity_btn_next);
		TextView date = (TextView) winks.findViewById(R.id.winks_activity_txt_datetime);
		// The default time, kept to check that a rejected pick leaves it alone.
		String now = date.getText().toString();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Jobs.tap(winks, R.id.winks_activity_txt_datetime);
		pick(tomorrow);
		assertEquals(winks.getString(R.string.winks_activity_msg_enter_valid_date), Jobs.alert());
		// A future date alerts and leaves the field as it was.
		assertEquals(now, date.getText().toString());
		Jobs.tap(winks, R.id.winks_activity_txt_datetime);
		pick(at(2021, 5, 4, 8));
		assertTrue(date.getText().toString().startsWith("05/04/2021 08:00:"));
		// a date picked, its time picker cancelled, and the field tapped again
		Jobs.tap(winks, R.id.winks_activity_txt_datetime);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancels the time picker that follows.
		ShadowDialog.getLatestDialog().cancel();
		Jobs.tap(winks, R.id.winks_activity_txt_datetime);
		pick(at(2021, 6, 1, 8));
		// Tapping again still picks a full date and time after that cancel.
		assertTrue(date.getText().toString().startsWith("06/01/2021 08:00:"));

		Jobs.tap(winks, R.id.winks_activity_btn_post);
		// Posting with no text alerts.
		assertEquals(winks.getString(R.string.winks_activity_msg_fill_the_desc), Jobs.alert());

		Jobs.type(winks, R.id.winks_activity_edtxt_wink_desc, "big photo");
		// Must be installed before the camera request is built.
		Jobs.mediaScanner();
		Jobs.tap(winks, R.id.winks_activity_check_img);
		// The first item opens the camera.
		Jobs.choose(0);
		// 1100 by 1100 is 1,210,000 pixels, about 3.6 MB at 3 bytes each, over three megabytes.
		Jobs.camera(winks, shadowOf(winks).getNextStartedActivity(), 1100);
		Jobs.tap(winks, R.id.winks_activity_btn_post);
		Jobs.waitUntil(() -> winks.getString(R.string.image_add_gallery_message).equals(Jobs.alert()));
		Jobs.confirm();
		// After the gallery prompt the size rule alerts.
		assertEquals(winks.getString(R.string.larger_than_three_mb_gallery_image_message), Jobs.alert());
		Jobs.confirm();
		// The wink is still posted and the map opens.
		assertEquals(FindOnMapActivity.class, Jobs.next(winks).getClass());
	}

	@Test
	public void leavingTheWinkScreenWithAPlaceSavesADraft() throws Exception {
		signUp("F", "P");
		// The controller is kept so the screen can be paused.
		ActivityController<WinksActivity> screen = Robolectric.buildActivity(WinksActivity.class, new Intent()).setup();
		WinksActivity winks = screen.get();
		Jobs.type(winks, R.id.winks_activity_edtxt_location, "12 Draft Lane");
		Jobs.tap(winks, R.id.commonheader_btn_find);
		// Leaving with a place typed saves a draft.
		screen.pause();
		Jobs.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast appears once the save finishes.
		assertEquals("Your wink saved in draft", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingAPostedWinkOrADraftSavesTheChange() throws Exception {
		signUp("F", "P");
		// "true" opens a posted wink and "false" a draft; post gets "p" or "d" to match.
		for (String posted : new String[] { "true", "false" }) {
			String id = post(0, 0, "old text", PAST, posted.equals("true") ? "p" : "d");
			Activity details = Jobs.details(id, posted, false);
			Jobs.waitForText(details, R.id.mywinks_detail_activity_txt_description, "old text");
			Jobs.tap(details, R.id.mywinks_detail_activity_btn_edit);
			Activity winks = Jobs.next(details);
			Jobs.waitForText(winks, R.id.winks_activity_edtxt_wink_desc, "old text");
			assertEquals("1 Main St", Jobs.text(winks, R.id.winks_activity_edtxt_location));
			// The edit screen shows the stored time unchanged.
			assertEquals(PAST, Jobs.text(winks, R.id.winks_activity_txt_datetime));
			Jobs.tap(winks, R.id.winks_activity_btn_next);
			Jobs.type(winks, R.id.winks_activity_edtxt_wink_desc, "new text");
			Jobs.tap(winks, R.id.winks_activity_btn_post);
			assertEquals(FindOnMapActivity.class, Jobs.next(winks).getClass());
			WSMywinksDetail saved = new WSMywinksDetail(app);
			saved.executeService(id);
			// The server now holds the new text.
			assertEquals("new text", saved.getDescription());
		}
		// a posted wink stays posted when its edit picks no photo and is left
		String id = post(0, 0, "kept", PAST, "p");
		Activity details = Jobs.details(id, "true", false);
		Jobs.waitForText(details, R.id.mywinks_detail_activity_txt_description, "kept");
		Jobs.tap(details, R.id.mywinks_detail_activity_btn_edit);
		// Built through a controller from the started intent so it can be paused.
		ActivityController<WinksActivity> edit = Robolectric.buildActivity(WinksActivity.class, Jobs.started(details)).setup();
		Jobs.waitForText(edit.get(), R.id.winks_activity_edtxt_wink_desc, "kept");
		Jobs.tap(edit.get(), R.id.winks_activity_check_img);
		Jobs.choose(1);
		// The picker returns cancelled, so no photo is chosen.
		shadowOf(edit.get()).receiveResult(shadowOf(edit.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		edit.pause();
		// Waits for the save queued by the pause.
		drain();
		// The raw reply is read as JSON for its status field.
		assertEquals("p", new org.json.JSONObject(new WSMywinksDetail(app).executeService(id)).getString("status"));
	}

	@Test
	public void locationFixesReachTheServerWhileLoggedIn() throws Exception {
		String ann = signUp("F", "P");
		// Delivers a fix to the location listeners, as the device would.
		Jobs.gps().simulateLocation(Jobs.fix(lat, lng));
		// Waits for the upload the fix queued.
		drain();
		FindOnMapActivity map = openMap("M");
		// A second user's map shows the first at that fix.
		assertNotNull(marker(map, ann));
	}

	@Test
	public void openingTheMapSendsTheFixTheAppHasWhereverItIs() throws Exception {
		String ann = signUp("F", "P");
		app.setCurrentLat(lat);
		app.setCurrentLong(lng);
		// Opened while the first user is logged in, after its fix was set on the app.
		Jobs.open(FindOnMapActivity.class, new Intent());
		drain();
		// The map it opens is of a new user, who sees the first one's marker.
		assertNotNull(marker(openMap("M"), ann));
	}
}
