/*
 * Drives the app's account screens under Robolectric against the server. Each test makes a fresh
 * account where it needs one, taps through real activities with the Jobs helpers, and checks both
 * what the screens show and what the server then reports through the WS* classes. Steps that wait
 * on replies poll with Jobs.waitUntil instead of asserting at once, since the screens load and
 * save in the background.
 */
package com.vellerix.geowinks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.database.DBHelper;
import com.vellerix.geowinks.model.MyProfileModel;
import com.vellerix.geowinks.model.MySettingsModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSEditSettings;
import com.vellerix.geowinks.webservice.WSSignUp;
import com.vellerix.geowinks.webservice.WSSocialDetails;
import com.vellerix.geowinks.webservice.WSViewProfile;
import com.vellerix.geowinks.webservice.WSViewSettings;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs: splash, sign-up, login (with name, Facebook or Twitter), forgot password, how it
 * works, the status popup, the side menu with logout, settings, and the quit prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The test application, cast so that tests can read the chat connection, the database helper
	 * and the current position kept on it.
	 */
	private final GeowinksApplication app = (GeowinksApplication) RuntimeEnvironment.getApplication();

	/** Signs a new user up through the app's web service classes; the session and profile stay stored. */
	private String account(String prefix) {
		// A unique name keeps repeated runs from colliding with accounts already on the server.
		String name = Jobs.unique(prefix);
		Jobs.signUp(name, "F", "P", "hi");
		new WSViewProfile(app).executeService();
		return name;
	}

	/** Taps the button of a new Login screen and opens the screen it starts. */
	private static Activity fromLogin(int button) throws Exception {
		// Each call opens a new Login screen, so taps from an earlier step leave no state behind.
		LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
		Jobs.tap(login, button);
		return Jobs.next(login);
	}

	/** Taps the picture and picks the source (0 camera, 1 gallery, 2 avatar); returns the request. */
	private static Intent pictureFrom(SignupActivity signUp, int source) {
		Jobs.tap(signUp, R.id.signup_activity_iv_picture);
		Jobs.choose(source);
		// The started intent is the request that the caller answers with a result, to simulate the
		// camera, gallery or avatar screen.
		return shadowOf(signUp).getNextStartedActivity();
	}

	private static void signUpRefused(SignupActivity signUp, int message) {
		Jobs.tap(signUp, R.id.signup_activity_btn_sign_up);
		// Each refusal must show exactly this message in an alert; if a different check failed
		// first, the comparison would fail.
		assertEquals(signUp.getString(message), Jobs.alert());
	}

	/** Finishes a social Sign up once the account's picture is in, and goes on into the app. */
	private static void socialSignUp(final SignupActivity signUp, String email) throws Exception {
		// The picture arrives from the social account in the background. Sign up is tapped only
		// once the picture view carries a tag, which the screen sets when a picture is in.
		Jobs.waitUntil(() -> signUp.findViewById(R.id.signup_activity_iv_picture).getTag() != null);
		Jobs.type(signUp, R.id.signup_activity_edt_email, email);
		Jobs.type(signUp, R.id.signup_activity_edt_password, "secret");
		Jobs.tap(signUp, R.id.signup_activity_btn_sign_up);
		// A new account goes through How it works before the map, so Done there must lead to
		// FindOnMapActivity.
		Activity help = Jobs.next(signUp);
		Jobs.tap(help, R.id.help_activity_btn_done);
		assertEquals(FindOnMapActivity.class, Jobs.next(help).getClass());
	}

	@Test
	public void splashTakesALoggedInUserToTheMap() throws Exception {
		account("spl");
		// Only the network provider is on, which still counts as location enabled in
		// Util.getCurrentLocation, so the fix below must come from the network.
		Jobs.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Jobs.gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		String me = Jobs.pref(R.string.key_jabber_id);
		DBHelper db = app.getDbHelper();
		// One day is 86,400,000 ms. The two messages are dated 91 and 89 days back, one on each
		// side of what start-up keeps.
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		for (long age : new long[] { 91, 89 })
			db.insertIntoChatHistory(Jobs.message(me, "user_0", age + " days old", now - age * day));

		// Starting the app for a logged-in user must reach the map and log chat in. It must also
		// drop the 91-day message and keep the 89-day one, leaving a single row.
		assertEquals(FindOnMapActivity.class, AppStartTest.start().getClass());
		assertTrue(app.getConnection().isAuthenticated());
		assertEquals("89 days old", db.getChatHistory(me, "user_0", 0, Long.MAX_VALUE).get(0).getMsg());
		assertEquals(1, db.getTotalCount());
		// With GPS off, the network's fixes place the user.
		Location fix = Jobs.fix(12, 34);
		fix.setProvider(LocationManager.NETWORK_PROVIDER);
		Jobs.gps().simulateLocation(fix);
		// The position updates asynchronously from the location fix, so the test polls for the
		// latitude of 12 rather than reading it once.
		Jobs.waitUntil(() -> app.getCurrentLat() == 12);
	}

	@Test
	public void signUpWithAnAvatarLeadsThroughHowItWorks() throws Exception {
		String name = Jobs.unique("sig");
		SignupActivity signUp = (SignupActivity) fromLogin(R.id.login_activity_btn_signup);
		Jobs.type(signUp, R.id.signup_activity_edt_username, name);
		Jobs.type(signUp, R.id.signup_activity_edt_email, name + "@example.com");
		Jobs.type(signUp, R.id.signup_activity_edt_password, "secret");
		Jobs.type(signUp, R.id.signup_activity_edt_description, "about me");
		// Tapping the toggle turns the gender to M, and spinner position 2 is status I, matching
		// the profile string checked below.
		Jobs.tap(signUp, R.id.signup_activity_tb_gender);
		((Spinner) signUp.findViewById(R.id.signup_activity_spinner_status)).setSelection(2);
		Jobs.avatar(signUp, pictureFrom(signUp, 2), 3);
		Jobs.tap(signUp, R.id.signup_activity_btn_sign_up);

		Activity help = Jobs.next(signUp);
		assertEquals(HelpActivity.class, help.getClass());
		Jobs.tap(help, R.id.help_activity_btn_done);
		assertEquals(FindOnMapActivity.class, Jobs.next(help).getClass());
		MyProfileModel me = new WSViewProfile(app).executeService();
		// The server's copy must hold every field entered here, read back in the order name,
		// gender, seeking, status, description.
		assertEquals(name + " M F I about me", me.getUserName() + " " + me.getGender() + " " + me.getSeeking() + " "
				+ me.getStatus() + " " + me.getDescription());
		// An HTTP 200 for the profile picture address shows the avatar was uploaded, not only
		// shown.
		assertEquals(200, Jobs.get(me.getProfilePic()));
	}

	@Test
	public void signUpNamesWhatIsMissing() throws Exception {
		SignupActivity signUp = (SignupActivity) fromLogin(R.id.login_activity_btn_signup);
		// Fields are filled one at a time. Each refusal therefore proves the checks run in the
		// order username, email, email format, password, picture, and stop at the first failure.
		signUpRefused(signUp, R.string.signup_info_validation_username);
		Jobs.type(signUp, R.id.signup_activity_edt_username, "x");
		signUpRefused(signUp, R.string.signup_info_validation_email);
		Jobs.type(signUp, R.id.signup_activity_edt_email, "not-an-address");
		signUpRefused(signUp, R.string.signup_info_validation_correct_email);
		Jobs.type(signUp, R.id.signup_activity_edt_email, "x@example.com");
		signUpRefused(signUp, R.string.signup_info_validation_password);
		Jobs.type(signUp, R.id.signup_activity_edt_password, "x");
		signUpRefused(signUp, R.string.signup_info_validation_image);
	}

	@Test
	public void pictureFromCameraOrGalleryAndTermsLink() throws Exception {
		Jobs.mediaScanner();
		SignupActivity signUp = (SignupActivity) fromLogin(R.id.login_activity_btn_signup);
		View picture = signUp.findViewById(R.id.signup_activity_iv_picture);
		Jobs.camera(signUp, pictureFrom(signUp, 0), 20);
		// A picture counts as set when the view's tag is true.
		assertEquals(true, picture.getTag());

		// Clearing the tag lets the gallery cases below be judged on their own.
		picture.setTag(null);
		// This address points at no stored image. The screen must refuse it with the invalid-image
		// alert and leave the tag null.
		Uri gone = Uri.parse("content://media/external/images/media/404");
		shadowOf(signUp).receiveResult(pictureFrom(signUp, 1), Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals(app.getString(R.string.invalid_image_message), Jobs.alert());
		assertNull(picture.getTag());
		Jobs.pick(signUp, pictureFrom(signUp, 1), Jobs.png(new File(app.getCacheDir(), "pick.png"), 20));
		assertEquals(true, picture.getTag());

		TextView terms = (TextView) signUp.findViewById(R.id.signup_activity_txt_terms_conditions);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		assertEquals(app.getString(R.string.terms_and_condition_link), shadowOf(signUp).getNextStartedActivity().getDataString());
	}

	@Test
	public void logInStoresTheProfileAndConnectsChat() throws Exception {
		String name = account("log");
		// Clearing the stored preferences forces login to get the name, jabber id and session from
		// the server rather than reuse those stored at sign-up.
		Jobs.prefs().edit().clear().commit();

		LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
		Jobs.logIn(login, name, "secret");
		assertEquals(FindOnMapActivity.class, Jobs.next(login).getClass());
		assertEquals(name, Jobs.pref(R.string.key_user_name));
		// The jabber id stored by login starts with "user_", and chat must be logged in with it.
		assertTrue(Jobs.pref(R.string.key_jabber_id).startsWith("user_"));
		assertTrue(app.getConnection().isAuthenticated());
	}

	@Test
	public void logInTellsWhatWentWrong() throws Exception {
		String name = account("err");
		LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
		// The account's session is open on the device it signed up on; this is another one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("another-phone");
		// A password of one space is stopped as blank with the local validation message. A wrong
		// one shows the server's text. The right one is refused because the session belongs to
		// another device id.
		String[][] tries = { { " ", app.getString(R.string.login_validation_msg) },
				{ "wrong", "Invalid user name or password." },
				{ "secret", app.getString(R.string.login_multiple_not_allowed) } };
		for (final String[] attempt : tries) {
			Jobs.logIn(login, name, attempt[0]);
			// Alerts follow the login request, so each answer is polled for rather than read at
			// once.
			Jobs.waitUntil(() -> attempt[1].equals(Jobs.alert()));
		}
	}

	@Test
	public void forgotPasswordShowsTheServersAnswer() throws Exception {
		String email = account("fgt") + "@example.com";
		LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
		// The empty email is refused on the screen with the validation alert. The account's email
		// goes to the server, whose reply appears as a toast naming that address.
		for (String typed : new String[] { "", email }) {
			Jobs.tap(login, R.id.login_activity_txt_forgot_pwd);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.forgot_password_ed_email)).setText(typed);
			dialog.findViewById(R.id.forgot_password_btn_ok).performClick();
			if (typed.isEmpty())
				assertEquals(app.getString(R.string.signup_info_validation_msg), Jobs.alert());
		}
		// The toast appears only after the request returns, so the test waits for it before
		// comparing.
		Jobs.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your password has been sent to " + email + ".", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookSignsUpANewAccountThenLogsIn() throws Exception {
		SignupActivity signUp = (SignupActivity) fromLogin(R.id.login_activity_btn_facebook);
		// The Facebook data fills the form: the name has the account's prefix, the email is built
		// from the same name, and the gender toggle is on.
		String name = Jobs.text(signUp, R.id.signup_activity_edt_username);
		assertTrue(name.startsWith("sam."));
		assertEquals(name + "@example.com", Jobs.text(signUp, R.id.signup_activity_edt_email));
		assertEquals("Stand-in account for the sign-in tests.", Jobs.text(signUp, R.id.signup_activity_edt_description));
		assertTrue(((ToggleButton) signUp.findViewById(R.id.signup_activity_tb_gender)).isChecked());
		socialSignUp(signUp, name + "@example.com");
		assertEquals(name, Jobs.pref(R.string.key_user_name));

		// Now that the account exists, the same Facebook login skips sign-up and lands on the map.
		assertEquals(FindOnMapActivity.class, fromLogin(R.id.login_activity_btn_facebook).getClass());

		// A picture address with a query keeps the file's extension.
		Activity pic = Jobs.open(SignupActivity.class, new Intent().putExtra("pictureurl",
				app.getString(R.string.live_image_url) + Jobs.upload("profile", 20) + "?size=big"));
		Jobs.waitUntil(() -> pic.findViewById(R.id.signup_activity_iv_picture).getTag() != null);
		// The address ends in a query, yet the saved file must be social.png. The extension is
		// therefore taken from the path before the query, and the Geowinks folder must hold only
		// that file.
		assertArrayEquals(new String[] { "social.png" }, new File(Environment.getExternalStorageDirectory(), "Geowinks").list());
	}

	@Test
	public void twitterSignsUpANewAccountThenLogsIn() throws Exception {
		// A Twitter check that fails, here with no token yet, logs nobody in.
		LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
		// AccessTwitter runs with no token stored. Once its progress dialog closes, no screen may
		// have been started.
		login.new AccessTwitter(login).execute();
		Jobs.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());

		SignupActivity signUp = (SignupActivity) fromLogin(R.id.login_activity_btn_twitter);
		String name = Jobs.text(signUp, R.id.signup_activity_edt_username);
		assertTrue(name.startsWith("geotester"));
		assertEquals("Stand-in account for signing in", Jobs.text(signUp, R.id.signup_activity_edt_description));
		socialSignUp(signUp, name + "@example.com");
		assertEquals(name, Jobs.pref(R.string.key_user_name));

		// Logging in with Twitter again finds the account and goes straight to the map.
		assertEquals(FindOnMapActivity.class, fromLogin(R.id.login_activity_btn_twitter).getClass());
	}

	@Test
	public void howItWorksOpensFromLoginAndTheMenuAndCloses() throws Exception {
		// How it works opens from Login before any account exists, then again from the side menu
		// of a logged-in screen.
		Activity fromLogin = fromLogin(R.id.login_activity_btn_how_works);
		account("hlp");
		SettingsActivity main = Jobs.open(SettingsActivity.class, new Intent());
		for (Activity help : new Activity[] { fromLogin, Jobs.menu(main, R.id.menu_fragment_btn_help) }) {
			assertEquals(HelpActivity.class, help.getClass());
			Jobs.tap(help, R.id.help_activity_btn_done);
			// Done only finishes the help screen and starts nothing, and the screen beneath stays
			// open.
			assertTrue(help.isFinishing());
			assertNull(shadowOf(help).getNextStartedActivity());
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void statusPopupSendsAndStoresTheChoice() throws Exception {
		account("sta");
		SettingsActivity main = Jobs.open(SettingsActivity.class, new Intent());
		String[] shown = new String[2];
		// Round 0 reads the popup with the account's starting status P, picks row 2 and waits for
		// the stored status to become I. Round 1 reads the popup again to see the mark move.
		for (int round = 0; round < 2; round++) {
			Jobs.tap(main, R.id.commonheader_header_btn_status);
			ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
			shown[round] = "";
			for (int i = 0; i < items.getChildCount(); i++) {
				View item = items.getChildAt(i);
				// Each row adds its title, then "* " when its selected mark is visible or " "
				// otherwise, so the string records both the order and the choice.
				shown[round] += ((TextView) item.findViewById(R.id.quickaction_item_txt_title)).getText()
						+ (item.findViewById(R.id.quickaction_item_iv_selected).getVisibility() == View.VISIBLE ? "* " : " ");
			}
			if (round == 0) {
				items.getChildAt(2).findViewById(R.id.quickaction_item_ll_row).performClick();
				Jobs.waitUntil(() -> "I".equals(Jobs.pref(R.string.key_user_status)));
			}
		}
		assertEquals("Public* Anonymous Invisible Offline ", shown[0]);
		assertEquals("Public Anonymous Invisible* Offline ", shown[1]);
		assertEquals("I", new WSViewProfile(app).executeService().getStatus());
	}

	@Test
	public void sideMenuOpensScreensAndLogsOut() throws Exception {
		String name = account("men");
		// A profile picture is uploaded and the profile read again, so the menu has a picture to
		// load. Chat is connected so that logout has a connection to close.
		new WSSignUp(app).executeImgUploadService(Jobs.upload("profile", 20));
		new WSViewProfile(app).executeService();
		Util.chatConnection(app);
		SettingsActivity main = Jobs.open(SettingsActivity.class, new Intent());
		Jobs.tap(main, R.id.commonheader_header_btn_menu);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals(name, Jobs.text(main, R.id.menu_fragment_txt_profile_name));
		final ImageView face = (ImageView) main.findViewById(R.id.menu_fragment_iv_profile_img);
		// The menu image starts as the default background drawable, so any other drawable means
		// the picture loaded.
		Jobs.waitUntil(() -> shadowOf(face.getDrawable()).getCreatedFromResId()
				!= R.drawable.option_menu_user_profile_background_image);

		int[] entries = { R.id.menu_fragment_btn_winks, R.id.menu_fragment_btn_contacts, R.id.menu_fragment_btn_recent_chat,
				R.id.menu_fragment_btn_profile, R.id.menu_fragment_btn_settings, R.id.menu_fragment_btn_suggest };
		Class<?>[] screens = { MyWinksListActivity.class, ContactsActivity.class, RecentChatActivity.class,
				MyProfileActivity.class, SettingsActivity.class, SuggestActivity.class };
		// Entry i must start screens[i]; the two arrays are kept in the same order.
		for (int i = 0; i < entries.length; i++) {
			Jobs.tap(main, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		Jobs.tap(main, R.id.menu_fragment_btn_contact_us);
		// Contact us opens a chooser; the wrapped send intent must carry a subject naming the
		// user.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " Contact from " + name, mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Jobs.tap(main, R.id.commonheader_header_btn_menu);
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// The id and token are copied before logout, so the ended session can be tried afterwards.
		String user = Jobs.pref(R.string.key_user_id), token = Jobs.pref(R.string.key_access_token);
		Jobs.tap(main, R.id.commonheader_header_btn_menu);
		Jobs.tap(main, R.id.menu_fragment_btn_logout);
		assertEquals(LoginActivity.class, Jobs.next(main).getClass());
		assertFalse(Jobs.prefs().getBoolean(app.getString(R.string.key_is_login), false));
		assertFalse(app.getConnection().isConnected());
		// The server has ended the session: its token no longer works.
		Jobs.session(user, token);
		WSViewProfile old = new WSViewProfile(app);
		old.executeService();
		// The profile request with the old pair must fail with code 106 instead of returning the
		// profile.
		assertEquals("106", old.getErrorCode());
	}

	@Test
	public void settingsLoadSaveAndLinkSocialAccounts() throws Exception {
		account("set");
		// Settings are stored on the server first and Facebook is linked with an older address, so
		// both the screen's load and the later link can be checked.
		new WSEditSettings(app).executeService("1", "0", "1", "0", "0", "1");
		new WSSocialDetails(app).executeService("1", "f", "http://old.example.com");
		final SettingsActivity settings = Jobs.open(SettingsActivity.class, new Intent());
		final int[] toggles = { R.id.settings_activity_tb_winks_similar_mine, R.id.settings_activity_tb_winks_around_recent_location,
				R.id.settings_activity_tb_user_checking_me, R.id.settings_activity_tb_user_around_me,
				R.id.settings_activity_tb_new_friend_requests };
		Callable<String> shown = () -> {
			String on = "";
			for (int id : toggles)
				on += ((ToggleButton) settings.findViewById(id)).isChecked() ? "1" : "0";
			return on;
		};
		// The five toggles read as 10101 once the server's settings have loaded.
		Jobs.waitUntil(() -> shown.call().equals("10101"));
		// Toggling positions 1 and 4 turns 10101 into 11100: position 1 goes from 0 to 1 and
		// position 4 goes from 1 to 0.
		Jobs.tap(settings, toggles[1]);
		Jobs.tap(settings, toggles[4]);
		Jobs.tap(settings, R.id.settings_activity_btn_save);
		// Save is checked by reading the settings back until the server reports the same five
		// values.
		Jobs.waitUntil(() -> {
			MySettingsModel saved = new WSViewSettings(app).executeService();
			return (saved.getWinkSimilar() + saved.getWinkAroundMe() + saved.getUserCheckMe() + saved.getUserAroundMe()
					+ saved.getNewFriendRequest()).equals("11100");
		});

		// Facebook, linked at the server before, then Twitter, not linked: connect, then disconnect.
		int[][] rows = { { R.id.settings_activity_ll_facebook_login, R.id.settings_activity_txt_facebook_login,
				R.id.settings_activity_txt_facebook_login_name, R.string.settings_activity_txt_facebook_login },
				{ R.id.settings_activity_ll_twitter_login, R.id.settings_activity_txt_twitter_login,
						R.id.settings_activity_txt_twitter_login_name, R.string.settings_activity_txt_twitter_login } };
		String[] names = { "Sam Standin", "Geo Tester" };
		for (int i = 0; i < 2; i++) {
			final int[] row = rows[i];
			final String loggedIn = app.getString(R.string.loggedinas) + " " + names[i];
			// The first tap connects and shows the logged-in name; the second tap disconnects and
			// restores the row's login label.
			Jobs.tap(settings, row[0]);
			Jobs.waitForText(settings, row[2], loggedIn);
			Jobs.tap(settings, row[0]);
			Jobs.waitForText(settings, row[1], app.getString(row[3]));
		}
		// A Facebook disconnect lasts when Settings opens again, and connecting again works.
		SettingsActivity again = Jobs.open(SettingsActivity.class, new Intent());
		// Reopened, the Facebook row shows the login label, so the disconnect was kept.
		assertEquals(app.getString(rows[0][3]), Jobs.text(again, rows[0][1]));
		Jobs.tap(again, rows[0][0]);
		Jobs.waitForText(again, rows[0][2], app.getString(R.string.loggedinas) + " " + names[0]);
		MyProfileModel me = new WSViewProfile(app).executeService();
		// The new link replaces the older address set above, and Twitter stays unlinked after its
		// disconnect.
		assertTrue(me.getFbPath().startsWith("http://www.example.com/sam."));
		assertEquals("0", me.getTwitterStatus());
	}

	@Test
	public void backOnAMainScreenAsksToQuit() throws Exception {
		account("bck");
		SettingsActivity main = Jobs.open(SettingsActivity.class, new Intent());
		// Back on a main screen asks to quit instead of closing; confirming finishes the screen,
		// which the test polls for.
		main.onBackPressed();
		assertEquals(app.getString(R.string.quit_alert_message), Jobs.alert());
		Jobs.confirm();
		Jobs.waitUntil(main::isFinishing);
	}
}
