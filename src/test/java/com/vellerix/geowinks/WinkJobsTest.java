/*
 * Drives the wink screens end to end under Robolectric: each test signs up new users through Jobs,
 * creates winks and contact requests directly with the webservice classes, then opens screens and
 * checks their lists, buttons, alerts and started intents. Which user is logged in is global
 * state: signUp leaves the new user logged in and logIn switches between users, so the order of
 * these calls decides whose identity each service call and screen carries. Lists and pictures
 * arrive asynchronously, so checks wait through Jobs.waitUntil instead of reading views at once.
 */
package com.vellerix.geowinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.webservice.WSChangeStatus;
import com.vellerix.geowinks.webservice.WSLocationUpdate;
import com.vellerix.geowinks.webservice.WSMywinksDetail;
import com.vellerix.geowinks.webservice.WSPostWink;
import com.vellerix.geowinks.webservice.WSRemoveWinks;
import com.vellerix.geowinks.webservice.WSRequestUpdate;
import com.vellerix.geowinks.webservice.WSViewUserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of one's winks, wink details, notices and suggest, run from their screens against the
 * stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class WinkJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/** A random place of our own, so other tests' winks and people stay away. */
	private final double lat = 20 + Math.random() * 30, lng = -100 + Math.random() * 60;

	/** Signs a user up as the app does, which leaves that user logged in; returns its id and token. */
	private String[] signUp(String name) {
		// Jobs.signUp stores the new user's id and token in the app's preferences, and they are
		// read back from there; the pair is what logIn later takes to switch back to this user.
		Jobs.signUp(name, "F", "P", "hi");
		return new String[] { Jobs.pref(R.string.key_user_id), Jobs.pref(R.string.key_access_token) };
	}

	/** Logs the given user in, as its stored login does. */
	private void logIn(String[] user) {
		// user[0] is the id and user[1] the token, in the order signUp returns them.
		Jobs.session(user[0], user[1]);
	}

	/** User b sends a contact request to user a, who stays logged in. */
	private void request(String[] b, String[] a) {
		logIn(b);
		// The request is sent as b because the service sends from whoever is logged in.
		WSRequestUpdate send = new WSRequestUpdate(app);
		send.executeSendRequestService(a[0]);
		assertEquals("200", send.getErrorCode());
		// Switching back to a leaves the next screens acting as the receiver of the request.
		logIn(a);
	}

	/** Posts ("p") or drafts ("d") a wink of the logged-in user at our place; returns its id. */
	private String post(String text, String image, String status) {
		WSPostWink post = new WSPostWink(app);
		// The address and date given here are the ones the detail screen is expected to show in
		// its date line.
		post.executeService("1 Main St", "Spot", "" + lat, "" + lng, "01/02/2030 10:00:00 AM", text, image, "png",
				"12345", "", status);
		assertEquals("200", post.getErrorCode());
		return post.getWinkid();
	}

	/** Stores a small picture in the image store as the wink screen does; returns its key. */
	private String upload() throws Exception {
		return Jobs.upload(app.getString(R.string.upload_wink_image), 4);
	}

	private static String rowText(ListView list, int position) {
		// A null convertView makes a fresh row, so the text read here does not depend on any
		// earlier binding.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txtWinks)).getText().toString();
	}

	/** Whether the view shows a loaded picture, not a placeholder of the app's resources. */
	private static boolean loaded(ImageView view) {
		// A drawable inflated from a resource records its resource id in its shadow, so -1
		// separates a bitmap made at runtime from a BitmapDrawable placeholder.
		return view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	/** Binds a row that loads a picture, then recycles it onto a row without one: the picture goes. */
	private static void recycled(ListView list, int from, int to, int image) throws Exception {
		View row = list.getAdapter().getView(from, null, list);
		final ImageView picture = (ImageView) row.findViewById(image);
		Jobs.waitUntil(() -> loaded(picture));
		// Passing the old row as convertView reuses the same ImageView; unless the adapter resets
		// it for a row with no picture, the earlier picture stays and the next check fails.
		list.getAdapter().getView(to, row, list);
		assertFalse(loaded(picture));
	}

	/** Opens a wink's details as the my-winks list (own) or the notices (other's) do. */
	private MyWinkDetailsActivity details(String winkId, boolean other) throws Exception {
		final MyWinkDetailsActivity screen = Jobs.details(winkId, "true", other);
		final TextView text = (TextView) screen.findViewById(R.id.mywinks_detail_activity_txt_description);
		// The description fills only once the detail service answers, so later taps act on a
		// loaded screen.
		Jobs.waitUntil(() -> text.length() > 0);
		return screen;
	}

	@Test
	public void myWinksListsPostedAndDraftsAndOpensDetails() throws Exception {
		signUp(Jobs.unique("wl"));
		String image = upload();
		String posted = post("Sunny bench", image, "p");
		post("Half an idea", image, "d");
		// A blank description with no picture gives the row expected as "No Description." below.
		post(" ", "", "d");

		Activity start = Jobs.open(SuggestActivity.class, new Intent());
		final MyWinksListActivity screen = (MyWinksListActivity) Jobs.menu(start, R.id.menu_fragment_btn_winks);
		final ListView postedList = (ListView) screen.findViewById(R.id.listPosted);
		final ListView drafts = (ListView) screen.findViewById(R.id.listDrafted);
		Jobs.waitUntil(() -> postedList.getAdapter() != null && drafts.getAdapter() != null);
		assertEquals("Sunny bench", rowText(postedList, 0));
		// Drafts list newest first: the blank draft, made last, is row 0 and "Half an idea" is row
		// 1.
		assertEquals("No Description.", rowText(drafts, 0));
		assertEquals("Half an idea", rowText(drafts, 1));
		// Draft row 1 has a picture and row 0 has none, which is what recycled needs.
		recycled(drafts, 1, 0, R.id.imgPhoto);
		final ImageView picture = (ImageView) postedList.getAdapter().getView(0, null, postedList)
				.findViewById(R.id.imgPhoto);
		// The tag is the full picture address: live_image_url followed by the key that upload
		// returned.
		assertEquals(app.getString(R.string.live_image_url) + image, picture.getTag());
		Jobs.waitUntil(() -> loaded(picture));

		post("Second bench", "", "p");
		Jobs.tap(screen, R.id.commonheader_header_btn_refresh);
		// Refresh reloads the list, so the count reaching 2 shows the new wink has arrived.
		Jobs.waitUntil(() -> postedList.getAdapter().getCount() == 2);
		assertEquals("Second bench", rowText(postedList, 0));
		// Newest first again: "Second bench" without a picture is row 0, and "Sunny bench" with
		// its picture is row 1.
		recycled(postedList, 1, 0, R.id.imgPhoto);

		// Position 1 is "Sunny bench", so its id must reach the detail screen in the INTENT_WINKID
		// extra.
		postedList.performItemClick(null, 1, 1);
		final MyWinkDetailsActivity details = (MyWinkDetailsActivity) Jobs.next(screen);
		final TextView text = (TextView) details.findViewById(R.id.mywinks_detail_activity_txt_description);
		Jobs.waitUntil(() -> text.length() > 0);
		assertEquals("Sunny bench", text.getText().toString());
		assertEquals(posted, details.getIntent().getStringExtra("INTENT_WINKID"));
	}

	@Test
	public void ownWinkDetailsShowOpenEditAndRemove() throws Exception {
		signUp(Jobs.unique("wd"));
		final String image = upload();
		final String wink = post("Red door cafe", image, "p");

		MyWinkDetailsActivity screen = details(wink, false);
		final ImageView picture = (ImageView) screen.findViewById(R.id.mywinks_detail_activity_img_photo);
		Jobs.waitUntil(() -> loaded(picture));
		TextView place = (TextView) screen.findViewById(R.id.mywinks_detail_activity_txt_datetime);
		// The line is the date, two spaces, then the address in parentheses; non-breaking spaces
		// are turned into plain ones before comparing.
		assertEquals("01/02/2030 10:00:00 AM  (1 Main St)", place.getText().toString().replace('\u00a0', ' '));

		Jobs.tap(screen, R.id.mywinks_detail_activity_img_photo);
		final ImageView full = (ImageView) Jobs.next(screen).findViewById(R.id.image_full_screen_activity_img);
		Jobs.waitUntil(() -> loaded(full));

		Spanned spans = (Spanned) place.getText();
		// Calling the first ClickableSpan directly does what a tap on the link in the date line
		// does.
		spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(place);
		Activity map = Jobs.next(screen);
		assertEquals(FindOnMapActivity.class, map.getClass());
		boolean onMap = false;
		for (View view : Jobs.markers(map)) {
			Marker marker = (Marker) view.getTag();
			// Positions are compared exactly, which holds only if the coordinates come back
			// unchanged from the strings sent in post.
			onMap |= marker.getPosition().latitude == lat && marker.getPosition().longitude == lng;
		}
		assertTrue(onMap);

		// A fresh detail screen is opened for each of editing and removing.
		screen = details(wink, false);
		Jobs.tap(screen, R.id.mywinks_detail_activity_btn_edit);
		final WinksActivity edit = (WinksActivity) Jobs.next(screen);
		// The edit screen must be filled with the wink's own text.
		Jobs.waitForText(edit, R.id.winks_activity_edtxt_wink_desc, "Red door cafe");

		final MyWinkDetailsActivity removing = details(wink, false);
		Jobs.tap(removing, R.id.mywinks_detail_activity_btn_remove);
		// Remove first asks for confirmation with winks_remove_msg; confirm answers yes.
		assertEquals(app.getString(R.string.winks_remove_msg), Jobs.alert());
		Jobs.confirm();
		Jobs.waitUntil(() -> removing.isFinishing());
		WSMywinksDetail gone = new WSMywinksDetail(app);
		gone.executeService(wink);
		// Once removed, the detail service answers "103" for that id.
		assertEquals("103", gone.getErrorCode());
		// The removal also deletes the picture from the image store.
		assertEquals(404, Jobs.get(app.getString(R.string.live_image_url) + image));
		MyWinksListActivity list = Jobs.open(MyWinksListActivity.class, new Intent());
		final ListView postedList = (ListView) list.findViewById(R.id.listPosted);
		// With no posted winks left the posted list is hidden.
		Jobs.waitUntil(() -> postedList.getVisibility() == View.GONE);
		post("Blue gate", "", "p");
		Jobs.tap(list, R.id.commonheader_header_btn_refresh);
		// After a new post and a refresh the list shows again.
		Jobs.waitUntil(() -> postedList.getVisibility() == View.VISIBLE);
	}

	@Test
	public void failedRemovalKeepsTheWinkAndItsPicture() throws Exception {
		signUp(Jobs.unique("wr"));
		String image = upload();
		String wink = post("Old mill", image, "p");
		final MyWinkDetailsActivity screen = details(wink, false);
		// The wink is removed through the service while the screen still shows it, so the screen's
		// own removal then fails.
		WSRemoveWinks elsewhere = new WSRemoveWinks(app);
		elsewhere.executeService(wink);
		assertEquals("200", elsewhere.getStrMassageCode());

		Jobs.tap(screen, R.id.mywinks_detail_activity_btn_remove);
		Jobs.confirm();
		// The failure shows as this alert, the screen stays open, and the picture is still served.
		Jobs.waitUntil(() -> "This wink is no longer there.".equals(Jobs.alert()));
		assertFalse(screen.isFinishing());
		assertEquals(200, Jobs.get(app.getString(R.string.live_image_url) + image));
	}

	/** Waits until the contact button shows the label. */
	private static void shows(final Activity screen, final int button, final String label) throws Exception {
		// The button must be visible as well as carry the label, since it can be hidden while the
		// contact status loads.
		Jobs.waitUntil(() -> Jobs.shown(screen, button) && label.equals(Jobs.text(screen, button)));
	}

	/** Waits until the contact button shows the label, then taps it. */
	private static void contact(Activity screen, int button, String label) throws Exception {
		shows(screen, button, label);
		Jobs.tap(screen, button);
	}

	@Test
	public void otherUsersWinkContactButtonsAndChat() throws Exception {
		String owner = Jobs.unique("wo");
		String[] b = signUp(owner);
		String wink = post("Come skate", "", "p");
		// Signing up a second user leaves a logged in, so the detail screen below sees b's wink as
		// another user's.
		String[] a = signUp(Jobs.unique("wa"));

		MyWinkDetailsActivity screen = details(wink, true);
		int send = R.id.mywinks_detail_activity_btn_action2;
		// Sending turns the button into "Delete Request", and deleting turns it back to "Send
		// Request".
		contact(screen, send, "Send Request");
		contact(screen, send, "Delete Request");
		shows(screen, send, "Send Request");

		Jobs.tap(screen, R.id.mywinks_detail_activity_btn_chat);
		Activity chat = Jobs.next(screen);
		assertEquals("Chat with " + owner, Jobs.text(chat, R.id.chat_activity_txt_user_name));
		// The chat screen gets the owner's id in friend_user_id and names the owner in its title.
		assertEquals(b[0], chat.getIntent().getStringExtra("friend_user_id"));
	}

	@Test
	public void contactAnswersFollowTheStatusAndFailuresShow() throws Exception {
		final String[] b = signUp(Jobs.unique("wo"));
		String wink = post("Jazz tonight", "", "p");
		final String[] a = signUp(Jobs.unique("wa"));
		// action1 denies a received request; action2 carries the other answers, whose label
		// follows the contact status.
		int deny = R.id.mywinks_detail_activity_btn_action1, answer = R.id.mywinks_detail_activity_btn_action2;

		request(b, a);
		MyWinkDetailsActivity screen = details(wink, true);
		// With a pending request from b the deny button shows and the chating button is visible.
		shows(screen, deny, "Deny Request");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mywinks_detail_activity_btn_chating).getVisibility());
		Jobs.tap(screen, deny);
		// Denying clears the request, so the answer button offers a new request again.
		shows(screen, answer, "Send Request");

		request(b, a);
		screen = details(wink, true);
		// Accepting makes b a contact, offered for removal; removing goes back to no contact.
		contact(screen, answer, "Accept Request");
		contact(screen, answer, "Remove Contact");
		shows(screen, answer, "Send Request");

		// the owner withdraws the request while it shows
		request(b, a);
		screen = details(wink, true);
		logIn(b);
		WSRequestUpdate withdraw = new WSRequestUpdate(app);
		// b answers its own request with "d" while a's screen still shows it as pending.
		withdraw.executeAddResponseService(a[0], "d");
		logIn(a);
		contact(screen, answer, "Accept Request");
		// The stale tap is refused by the server, and its answer shows as this alert.
		Jobs.waitUntil(() -> "There is no such request or contact.".equals(Jobs.alert()));

		// an invisible owner shares no profile: no contact or chat buttons
		logIn(b);
		// Status "I" is the invisible status that the next check expects to hide both buttons.
		new WSChangeStatus(app).executeService("I");
		logIn(a);
		final MyWinkDetailsActivity hidden = details(wink, true);
		Jobs.waitUntil(() -> hidden.findViewById(answer).getVisibility() == View.GONE
				&& hidden.findViewById(R.id.mywinks_detail_activity_btn_chat).getVisibility() == View.GONE);
	}

	/** The notice screen reached from the header of a menu screen, once its list has come. */
	private NotificationActivity notices() throws Exception {
		Activity start = Jobs.open(SuggestActivity.class, new Intent());
		Jobs.tap(start, R.id.commonheader_header_btn_noti);
		final NotificationActivity screen = (NotificationActivity) Jobs.next(start);
		final ListView list = (ListView) screen.findViewById(R.id.notification_activity_list);
		// An empty notice list shows the message view instead of a list, so either ends the wait.
		Jobs.waitUntil(() -> list.getAdapter() != null || Jobs.shown(screen, R.id.notification_activity_txt_msg));
		return screen;
	}

	@Test
	public void noticesShowTheFourSectionsAndOpenRows() throws Exception {
		GeowinksApplication application = (GeowinksApplication) app;
		String[] b = signUp(Jobs.unique("wn"));
		String near = post("Kite flying", upload(), "p");
		application.setCurrentLat(lat);
		application.setCurrentLong(lng);
		// Sending b's location at our place makes b a user around anyone there.
		new WSLocationUpdate(app).executeService();
		String[] a = signUp(Jobs.unique("wm"));
		post("Kites too", "", "p");
		logIn(b);
		// b views a's profile, which makes b a user checking a.
		new WSViewUserProfile(app).executeService(a[0]);
		logIn(a);
		Jobs.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// a's own position comes from this simulated GPS fix at the same place.
		Jobs.gps().simulateLocation(Jobs.fix(lat, lng));

		Locale locale = Locale.getDefault();
		// The headers are expected with Western digits even under a locale with its own digits;
		// the default is restored once the screen has loaded.
		Locale.setDefault(new Locale("ar", "EG")); // a device locale with its own digits
		NotificationActivity screen = notices();
		Locale.setDefault(locale);
		ListView list = (ListView) screen.findViewById(R.id.notification_activity_list);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i));
		// Four sections, each a header and one row: headers at 0, 2, 4 and 6, rows at 1, 3, 5 and
		// 7.
		assertEquals(8, rows.size());
		assertEquals("1 Winks around my location", rows.get(0));
		assertEquals("1 Winks similar to mine", rows.get(2));
		assertEquals("1 Users around me", rows.get(4));
		assertEquals("1 Users checking me", rows.get(6));
		// Row 1 is b's wink with its picture, and row 5 is a user row, taken as one without a
		// picture.
		recycled(list, 1, 5, R.id.notification_row_img);

		list.performItemClick(null, 1, 1);
		Intent wink = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyWinkDetailsActivity.class.getName(), wink.getComponent().getClassName());
		assertEquals(near, wink.getStringExtra("INTENT_WINKID"));
		// A wink from the notices opens as another user's wink.
		assertTrue(wink.getBooleanExtra("IS_WINK_OF_OTHER", false));
		list.performItemClick(null, 7, 7);
		Intent user = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewUserProfileActivity.class.getName(), user.getComponent().getClassName());
		// Row 7, the user checking a, opens b's profile.
		assertEquals(b[0], user.getStringExtra("user_id"));

		Jobs.tap(screen, R.id.notification_activity_txt_settings);
		assertEquals(SettingsActivity.class, Jobs.next(screen).getClass());
	}

	@Test
	public void noticesShowOnlySectionsWithRowsOrTheMessage() throws Exception {
		String[] b = signUp(Jobs.unique("wv"));
		String[] a = signUp(Jobs.unique("we"));
		NotificationActivity screen = notices();
		// With nothing to notify, the message view is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_activity_txt_msg).getVisibility());

		logIn(b);
		new WSViewUserProfile(app).executeService(a[0]);
		logIn(a);
		screen = notices();
		assertEquals(View.GONE, screen.findViewById(R.id.notification_activity_txt_msg).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.notification_activity_list);
		// Only the one section with rows is shown: its header and b's row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1 Users checking me", list.getAdapter().getItem(0));
	}

	/** Taps a share button of the suggest screen, types the text into its dialog and shares it. */
	private static void share(Activity screen, int button, String text) {
		Jobs.tap(screen, button);
		// The button opens the share dialog, which is the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.share_dailog_edDesc)).setText(text);
		dialog.findViewById(R.id.share_dialog_btnShare).performClick();
	}

	@Test
	public void suggestSharesOnFacebookTwitterAndByMail() throws Exception {
		signUp(Jobs.unique("ws"));
		final SuggestActivity screen = (SuggestActivity) Jobs.menu(Jobs.open(MyWinksListActivity.class, new Intent()),
				R.id.menu_fragment_btn_suggest);
		Jobs.tap(screen, R.id.suggest_acticity_btn_twitter);
		// Sharing before logging in to that service asks to log in from settings.
		assertEquals(app.getString(R.string.login_from_settings_message), Jobs.alert());
		Jobs.tap(screen, R.id.suggest_acticity_btn_facebook);
		assertEquals(app.getString(R.string.login_from_settings_message), Jobs.alert());
		// Confirming this alert opens the settings screen.
		Jobs.confirm();
		final SettingsActivity settings = (SettingsActivity) Jobs.next(screen);
		Jobs.tap(settings, R.id.settings_activity_ll_facebook_login);
		Jobs.tap(settings, R.id.settings_activity_ll_twitter_login);
		// The Twitter label turning to its logout text shows the login has finished.
		Jobs.waitForText(settings, R.id.settings_activity_txt_twitter_login,
				app.getString(R.string.settings_activity_txt_twitter_logout));

		share(screen, R.id.suggest_acticity_btn_facebook, "Try it");
		Jobs.waitUntil(() -> app.getString(R.string.facebook_post_successfully).equals(Jobs.alert()));
		// A unique text lets the outbox check find this tweet alone.
		final String tweet = Jobs.unique("Try it ");
		share(screen, R.id.suggest_acticity_btn_twitter, tweet);
		assertTrue(Jobs.outbox().contains(tweet));

		Jobs.tap(screen, R.id.suggest_acticity_btn_email);
		// Mail starts a chooser whose wrapped intent, in EXTRA_INTENT, is the actual send.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.suggets_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
