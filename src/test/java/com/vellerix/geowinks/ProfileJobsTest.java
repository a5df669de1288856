/*
 * Robolectric tests that drive the profile, change-password, social-link, other-user profile,
 * gallery and contacts screens against the live web services, then check the results through the
 * same service clients the app uses. Each test first builds its own users with signUp, which
 * leaves the last user logged in, so the order of signUp and logIn calls decides whose session
 * every later request and screen uses. Screens are opened and operated through the Jobs helpers.
 * Asynchronous work is awaited with Jobs.waitUntil, settle or waitForText before anything is
 * asserted. Stored pictures are checked by HTTP status: 200 while served and 404 once replaced or
 * deleted.
 */
package com.vellerix.geowinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellerix.geowinks.model.MyProfileModel;
import com.vellerix.geowinks.model.ProfileGalleryModel;
import com.vellerix.geowinks.webservice.WSChatStart;
import com.vellerix.geowinks.webservice.WSLogin;
import com.vellerix.geowinks.webservice.WSRequestUpdate;
import com.vellerix.geowinks.webservice.WSSignUp;
import com.vellerix.geowinks.webservice.WSSocialDetails;
import com.vellerix.geowinks.webservice.WSUpdateUserGallery;
import com.vellerix.geowinks.webservice.WSViewGallery;
import com.vellerix.geowinks.webservice.WSViewProfile;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Application context used to build every web-service client and to read the expected message
	 * strings.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, ahead of any sign-up or screen.
	 */
	@Before
	public void mediaScanner() {
		Jobs.mediaScanner();
	}

	/** Signs a user up as the app does (leaving it logged in), with a stored picture or none; returns its id. */
	private String signUp(String name, String status, boolean picture) throws Exception {
		// The returned client is kept so the optional picture upload goes through the same sign-up
		// exchange.
		WSSignUp signUp = Jobs.signUp(name, "F", status, "about " + name);
		if (picture)
			signUp.executeImgUploadService(Jobs.upload("profile", 4));
		// Reads the id back from preferences, so it belongs to whichever user signed up last.
		return Jobs.pref(R.string.key_user_id);
	}

	private void logIn(String name, String password) {
		WSLogin login = new WSLogin(app);
		login.executeService(name, password, "N", "");
		// Fails the test at once if the server refuses the credentials, rather than later on a
		// screen.
		assertEquals("200", login.getErrorCode());
	}

	/** The camera writes a picture where the screen's capture request asks, and returns. */
	private static void camera(Activity screen) throws Exception {
		// The capture intent must be taken from the screen before the result is delivered, because
		// the helper writes the picture to the place that intent names.
		Jobs.camera(screen, shadowOf(screen).getNextStartedActivityForResult().intent, 4);
	}

	/** The picker returns the file's address to the screen's pick request. */
	private static void pick(Activity screen, File file) {
		Jobs.pick(screen, shadowOf(screen).getNextStartedActivityForResult().intent, file);
	}

	private static MyProfileActivity myProfile() throws Exception {
		final MyProfileActivity screen = Jobs.open(MyProfileActivity.class, new Intent());
		final EditText email = (EditText) screen.findViewById(R.id.myprofile_activity_edt_email);
		// Waits for the email field because it is only filled once the profile has loaded from the
		// server, and edits typed earlier would be overwritten.
		Jobs.waitUntil(() -> email.getText().length() > 0);
		return screen;
	}

	/** Waits until no please-wait dialog shows. */
	private static void settle() throws Exception {
		// Counts a dialog only while it still shows, so dismissed ProgressDialogs kept in
		// ShadowDialog's history do not block forever.
		Jobs.waitUntil(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
	}

	// My profile

	@Test
	public void myProfileSavesFieldsAndNewPicture() throws Exception {
		final String name = Jobs.unique("pa");
		// The picture is uploaded at sign-up so that oldPic is a real stored file whose removal
		// can be checked later.
		signUp(name, "P", true);
		String oldPic = new WSViewProfile(app).executeService().getProfilePic();

		// Reaches the screen through the menu on SuggestActivity, so the menu's profile name and
		// image are on the same screen for the later asserts.
		final MyProfileActivity screen = (MyProfileActivity) Jobs.menu(Jobs.open(SuggestActivity.class, new Intent()),
				R.id.menu_fragment_btn_profile);
		// Waiting for the loaded username keeps the typed values from being overwritten by the
		// profile load.
		Jobs.waitUntil(() -> name.equals(Jobs.text(screen, R.id.myprofile_activity_edt_username)));
		final String renamed = Jobs.unique("pb");
		Jobs.type(screen, R.id.myprofile_activity_edt_username, renamed);
		Jobs.type(screen, R.id.myprofile_activity_edt_email, renamed + "@example.org");
		Jobs.type(screen, R.id.myprofile_activity_edt_description, "new words");
		// The user signed up as "F", so one toggle of the gender button must save "M", as asserted
		// below.
		Jobs.tap(screen, R.id.myprofile_activity_tb_gender);
		Jobs.tap(screen, R.id.myprofile_activity_tb_looking_for_sex);
		Jobs.tap(screen, R.id.myprofile_activity_iv_picture);
		// Choice 0 of the picture dialog is the camera; camera() then completes that capture
		// request.
		Jobs.choose(0);
		camera(screen);
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		// The menu name changes only after the save finishes, so this also waits for the alert
		// that follows.
		Jobs.waitUntil(() -> renamed.equals(Jobs.text(screen, R.id.menu_fragment_txt_profile_name)));
		assertEquals(app.getString(R.string.myprofile_activity_upadte_profile_msg), Jobs.alert());

		MyProfileModel saved = new WSViewProfile(app).executeService();
		assertEquals(Arrays.asList(renamed + "@example.org", "new words", "M", "F"),
				Arrays.asList(saved.getEmailId(), saved.getDescription(), saved.getGender(), saved.getSeeking()));
		// The new picture must be served and the replaced one deleted (404).
		assertEquals(200, Jobs.get(saved.getProfilePic()));
		assertEquals(404, Jobs.get(oldPic));
		// startsWith allows extra text after the address in the loader's URI.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) screen.findViewById(
				R.id.menu_fragment_iv_profile_img)).startsWith(saved.getProfilePic()));

		// A second save with no new picture must keep the same picture address and leave that file
		// served.
		Jobs.type(screen, R.id.myprofile_activity_edt_description, "newer words");
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		Jobs.waitUntil(() -> "newer words".equals(new WSViewProfile(app).executeService().getDescription()));
		assertEquals(saved.getProfilePic(), new WSViewProfile(app).executeService().getProfilePic());
		assertEquals(200, Jobs.get(saved.getProfilePic()));
	}

	@Test
	public void myProfileSavesAfterRefusedSavesAndKeepsThePicture() throws Exception {
		// The taken user has no picture; the second user does, so its picture can be checked for
		// deletion after the rename.
		String taken = Jobs.unique("pt");
		signUp(taken, "P", false);
		signUp(Jobs.unique("pe"), "P", true);
		String oldPic = new WSViewProfile(app).executeService().getProfilePic();
		MyProfileActivity screen = myProfile();
		Jobs.type(screen, R.id.myprofile_activity_edt_username, taken);
		// Two refused saves in a row check that a refusal does not stop a later valid save; the
		// loop only asserts that the success message did not appear.
		for (int i = 0; i < 2; i++) {
			Jobs.tap(screen, R.id.myprofile_activity_btn_save);
			settle();
			// Checks only that the success message is absent, since the refusal wording is the
			// server's.
			assertTrue(!app.getString(R.string.myprofile_activity_upadte_profile_msg).equals(Jobs.alert()));
		}
		// With a unique name and a new camera picture the same screen must now save, replace the
		// picture and delete the old file.
		Jobs.type(screen, R.id.myprofile_activity_edt_username, Jobs.unique("pf"));
		Jobs.tap(screen, R.id.myprofile_activity_iv_picture);
		Jobs.choose(0);
		camera(screen);
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		settle();
		assertEquals(app.getString(R.string.myprofile_activity_upadte_profile_msg), Jobs.alert());
		assertEquals(200, Jobs.get(new WSViewProfile(app).executeService().getProfilePic()));
		assertEquals(404, Jobs.get(oldPic));
	}

	@Test
	public void myProfileShowsMessagesForMissingOrBadFields() throws Exception {
		signUp(Jobs.unique("pc"), "P", false);
		MyProfileActivity screen = myProfile();
		// The first save has no picture and no edits, and is answered with the general
		// missing-fields message.
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		assertEquals(app.getString(R.string.signup_info_validation_msg), Jobs.alert());

		Jobs.tap(screen, R.id.myprofile_activity_iv_picture);
		Jobs.choose(0);
		camera(screen);
		// A picture is taken first so that only the email decides each following message.
		Jobs.type(screen, R.id.myprofile_activity_edt_email, "not-an-address");
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		assertEquals(app.getString(R.string.signup_info_validation_email), Jobs.alert());
		Jobs.type(screen, R.id.myprofile_activity_edt_email, "");
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		assertEquals(app.getString(R.string.signup_info_validation_msg), Jobs.alert());
		Jobs.type(screen, R.id.myprofile_activity_edt_email, "a@example.com");
		// A username of only a space counts as missing, giving the general message and not a
		// format one.
		Jobs.type(screen, R.id.myprofile_activity_edt_username, " ");
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		assertEquals(app.getString(R.string.signup_info_validation_msg), Jobs.alert());
	}

	@Test
	public void myProfileTakesPictureFromGalleryOrAvatar() throws Exception {
		signUp(Jobs.unique("pd"), "P", false);
		final MyProfileActivity screen = myProfile();
		Jobs.tap(screen, R.id.myprofile_activity_iv_picture);
		// Choice 2 of the picture dialog opens the avatar list; the helper answers that request
		// with avatar 1.
		Jobs.choose(2);
		Jobs.avatar(screen, shadowOf(screen).getNextStartedActivityForResult().intent, 1);
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		settle();
		final String avatar = new WSViewProfile(app).executeService().getProfilePic();
		// Passing the address as the message shows it if the suffix check fails.
		assertTrue(avatar, avatar.endsWith(".png"));
		assertEquals(200, Jobs.get(avatar));

		Jobs.tap(screen, R.id.myprofile_activity_iv_picture);
		// Choice 1 is the gallery picker; the picked PNG must replace the avatar, whose file then
		// returns 404.
		Jobs.choose(1);
		pick(screen, Jobs.png(new File(app.getCacheDir(), "picked.png"), 4));
		Jobs.tap(screen, R.id.myprofile_activity_btn_save);
		settle();
		assertEquals(app.getString(R.string.myprofile_activity_upadte_profile_msg), Jobs.alert());
		String picked = new WSViewProfile(app).executeService().getProfilePic();
		assertTrue(picked, picked.endsWith(".png"));
		assertEquals(200, Jobs.get(picked));
		assertEquals(404, Jobs.get(avatar));
	}

	// Change password

	/** Fills the change-password dialog and taps OK. */
	private static void changePassword(Activity screen, String old, String now, String again) {
		Jobs.tap(screen, R.id.myprofile_activity_btn_change_pwd);
		// The latest dialog is the one the change-password button just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.change_password_ed_old_pwd)).setText(old);
		((EditText) dialog.findViewById(R.id.change_password_ed_new_pwd)).setText(now);
		((EditText) dialog.findViewById(R.id.change_password_ed_confm_pwd)).setText(again);
		// Clicks OK inside the dialog view, since the dialog is not part of the activity's layout.
		dialog.findViewById(R.id.change_password_btn_ok).performClick();
	}

	@Test
	public void changePasswordLetsTheNewOneLogIn() throws Exception {
		String name = Jobs.unique("pe");
		signUp(name, "P", false);
		MyProfileActivity screen = myProfile();
		// The old password is "secret", the same password logIn uses for signed-up users elsewhere
		// here.
		changePassword(screen, "secret", "fresh1", "fresh1");
		// A toast marks the end of the change; logIn then proves the new password works on the
		// server.
		Jobs.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		logIn(name, "fresh1");
	}

	@Test
	public void changePasswordShowsMessagesForEmptyDifferentOrWrongOld() throws Exception {
		signUp(Jobs.unique("pf"), "P", false);
		MyProfileActivity screen = myProfile();
		// Validation runs in order: empty new password, then mismatch, then the server's check of
		// the old one, which is asynchronous and needs waitUntil.
		changePassword(screen, "secret", "", "");
		assertEquals(app.getString(R.string.signup_info_validation_msg), Jobs.alert());
		changePassword(screen, "secret", "one", "two");
		assertEquals(app.getString(R.string.change_pwd_not_match_validation), Jobs.alert());
		changePassword(screen, "wrong", "one", "one");
		Jobs.waitUntil(() -> app.getString(R.string.old_pwd_validation_msg).equals(Jobs.alert()));
	}

	// Social links

	@Test
	public void myProfileLinksSocialAccountsAfterSettingsLogin() throws Exception {
		signUp(Jobs.unique("pg"), "P", false);
		MyProfileActivity screen = myProfile();
		Jobs.tap(screen, R.id.myprofile_activity_btn_facebook);
		// Before any settings login, both buttons only answer with a message to log in from
		// settings.
		assertEquals(app.getString(R.string.login_from_settings_message), Jobs.alert());
		Jobs.tap(screen, R.id.myprofile_activity_btn_twitter);
		assertEquals(app.getString(R.string.login_from_settings_message), Jobs.alert());

		SettingsActivity settings = Jobs.open(SettingsActivity.class, new Intent());
		Jobs.tap(settings, R.id.settings_activity_ll_facebook_login);
		Jobs.tap(settings, R.id.settings_activity_ll_twitter_login);
		// Both preferences must hold a link before the profile is reopened, since the buttons read
		// them.
		Jobs.waitUntil(() -> Jobs.pref(R.string.shared_facebook_link).length() > 0
				&& Jobs.pref(R.string.shared_twitter_link).length() > 0);

		// Reopened so the screen reads the links just stored.
		screen = myProfile();
		Jobs.tap(screen, R.id.myprofile_activity_btn_facebook);
		Jobs.tap(screen, R.id.myprofile_activity_btn_twitter);
		// Twitter is tapped last, so its status reaching "1" is the wait before both links are
		// checked.
		Jobs.waitUntil(() -> "1".equals(new WSViewProfile(app).executeService().getTwitterStatus()));
		MyProfileModel linked = new WSViewProfile(app).executeService();
		assertEquals(Arrays.asList("1", Jobs.pref(R.string.shared_facebook_link), Jobs.pref(R.string.shared_twitter_link)),
				Arrays.asList(linked.getFbStatus(), linked.getFbPath(), linked.getTwitterPath()));
		// A second tap on each button unlinks, setting both statuses back to "0".
		Jobs.tap(screen, R.id.myprofile_activity_btn_facebook);
		Jobs.tap(screen, R.id.myprofile_activity_btn_twitter);
		Jobs.waitUntil(() -> "0".equals(new WSViewProfile(app).executeService().getTwitterStatus()));
		assertEquals("0", new WSViewProfile(app).executeService().getFbStatus());
	}

	// Another user's profile

	private static ViewUserProfileActivity profileOf(String id) {
		// The user name extra is a placeholder; the title asserted in tests comes from the loaded
		// profile.
		return Jobs.open(ViewUserProfileActivity.class, new Intent().putExtra("user_id", id).putExtra("user_name", "x"));
	}

	/** Adds pictures to the logged-in user's gallery as the gallery screen does; returns their addresses. */
	private ArrayList<String> gallery(int count) throws Exception {
		ArrayList<String> keys = new ArrayList<String>();
		// Each picture is uploaded on its own first; the returned keys are then added in one
		// request.
		for (int i = 0; i < count; i++)
			keys.add(Jobs.upload(app.getString(R.string.upload_gallery_image), 4));
		WSUpdateUserGallery add = new WSUpdateUserGallery(app);
		ArrayList<String> urls = new ArrayList<String>();
		// Returns addresses in the order the add response lists them.
		for (ProfileGalleryModel image : add.executeAddService(keys, 0))
			urls.add(image.getUrl());
		assertEquals("200", add.getErrorCode());
		return urls;
	}

	@Test
	public void userProfileShowsDetailsPicturesLinksAndActs() throws Exception {
		String nameB = Jobs.unique("pb");
		// User B gets a profile picture, one gallery picture and both social links before the
		// viewer signs up.
		String b = signUp(nameB, "P", true);
		String picture = gallery(1).get(0);
		new WSSocialDetails(app).executeService("1", "f", "http://fb.example/" + nameB);
		new WSSocialDetails(app).executeService("1", "t", "http://tw.example/" + nameB);
		// This last sign-up makes the viewer the logged-in user for the screen below.
		signUp(Jobs.unique("pa"), "P", false);

		ViewUserProfileActivity screen = profileOf(b);
		Jobs.waitForText(screen, R.id.view_user_profile__activity_txt_title, nameB + "'s Profile");
		assertEquals("about " + nameB, Jobs.text(screen, R.id.view_user_profile_txt_userdesc));
		assertTrue(Jobs.shown(screen, R.id.btnRight));
		// Paging right once must hide the right arrow and show the left one, landing on the
		// gallery picture that the tap on imgGallery then opens.
		Jobs.tap(screen, R.id.btnRight);
		assertTrue(!Jobs.shown(screen, R.id.btnRight) && Jobs.shown(screen, R.id.btnLeft));
		Jobs.tap(screen, R.id.imgGallery);
		// The full-image screen receives the gallery picture's address as image_url.
		assertEquals(picture, shadowOf(screen).getNextStartedActivity().getStringExtra("image_url"));
		Jobs.tap(screen, R.id.view_user_profile_btn_facebook);
		// Each social button starts a view intent whose data is the link stored for B.
		assertEquals("http://fb.example/" + nameB, shadowOf(screen).getNextStartedActivity().getDataString());
		Jobs.tap(screen, R.id.view_user_profile_btn_twitter);
		assertEquals("http://tw.example/" + nameB, shadowOf(screen).getNextStartedActivity().getDataString());
		Jobs.tap(screen, R.id.view_user_profile_btn_chat);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		// The chat intent must carry B's id, a jabber id of "user_" + id, and B's name.
		assertEquals(Arrays.asList(ChatActivity.class.getName(), b, "user_" + b, nameB), Arrays.asList(
				chat.getComponent().getClassName(), chat.getStringExtra("friend_user_id"),
				chat.getStringExtra("friend_jabber_id"), chat.getStringExtra("friend_user_name")));

		assertEquals(app.getString(R.string.view_user_profile_activity_btn_sent_request),
				Jobs.text(screen, R.id.view_user_profile_btn_action2));
		// Sending a request turns the button into delete-request once the server replies.
		Jobs.tap(screen, R.id.view_user_profile_btn_action2);
		Jobs.waitForText(screen, R.id.view_user_profile_btn_action2,
				app.getString(R.string.view_user_profile_activity_btn_delete_request));
		Jobs.tap(screen, R.id.btnRight);
		assertTrue(!Jobs.shown(screen, R.id.btnRight) && Jobs.shown(screen, R.id.btnLeft));
		Jobs.tap(screen, R.id.view_user_profile_btn_secret_winks);
		// The secret-wink reply is an alert naming the viewed user.
		Jobs.waitUntil(() -> Jobs.alert() != null && Jobs.alert().contains(nameB));
	}

	@Test
	public void userProfileContactButtonsFollowTheContactStatus() throws Exception {
		String nameA = Jobs.unique("pa"), nameB = Jobs.unique("pb");
		String a = signUp(nameA, "P", false);
		String b = signUp(nameB, "P", false);
		// Sent while B is logged in, so A sees an incoming request from B.
		new WSRequestUpdate(app).executeSendRequestService(a);
		logIn(nameA, "secret");

		ViewUserProfileActivity screen = profileOf(b);
		// With B's request pending, action2 accepts and action1 denies, and the chating button
		// shows instead of chat.
		Jobs.waitForText(screen, R.id.view_user_profile_btn_action2,
				app.getString(R.string.view_user_profile_activity_btn_accept_request));
		assertEquals(app.getString(R.string.view_user_profile_activity_btn_deny_request),
				Jobs.text(screen, R.id.view_user_profile_btn_action1));
		assertTrue(Jobs.shown(screen, R.id.view_user_profile_btn_chating) && !Jobs.shown(screen, R.id.view_user_profile_btn_chat));
		Jobs.tap(screen, R.id.view_user_profile_btn_action1);
		// Denying hides action1 and leaves action2 offering to send a request.
		Jobs.waitUntil(() -> !Jobs.shown(screen, R.id.view_user_profile_btn_action1));
		assertEquals(app.getString(R.string.view_user_profile_activity_btn_sent_request),
				Jobs.text(screen, R.id.view_user_profile_btn_action2));
		Jobs.tap(screen, R.id.view_user_profile_btn_action2);
		Jobs.waitForText(screen, R.id.view_user_profile_btn_action2,
				app.getString(R.string.view_user_profile_activity_btn_delete_request));
		// Tapping the delete-request state withdraws the request, bringing back send-request.
		Jobs.tap(screen, R.id.view_user_profile_btn_action2);
		Jobs.waitForText(screen, R.id.view_user_profile_btn_action2,
				app.getString(R.string.view_user_profile_activity_btn_sent_request));

		// B sends a fresh request so that A can accept it this time.
		logIn(nameB, "secret");
		new WSRequestUpdate(app).executeSendRequestService(a);
		logIn(nameA, "secret");
		final ViewUserProfileActivity again = profileOf(b);
		Jobs.waitForText(again, R.id.view_user_profile_btn_action2,
				app.getString(R.string.view_user_profile_activity_btn_accept_request));
		Jobs.tap(again, R.id.view_user_profile_btn_action2);
		// Accepting makes the two contacts, and removing the contact returns to send-request.
		Jobs.waitForText(again, R.id.view_user_profile_btn_action2,
				app.getString(R.string.view_user_profile_activity_btn_remove_contact));
		Jobs.tap(again, R.id.view_user_profile_btn_action2);
		Jobs.waitForText(again, R.id.view_user_profile_btn_action2,
				app.getString(R.string.view_user_profile_activity_btn_sent_request));
	}

	@Test
	public void userProfileHidesAnonymousAndInvisibleUsers() throws Exception {
		String anonymous = Jobs.unique("pn"), invisible = Jobs.unique("pi");
		// Both users get pictures, so a hidden profile must come from the status argument and not
		// from a missing picture.
		String[] ids = { signUp(anonymous, "A", true), signUp(invisible, "I", true) };
		signUp(Jobs.unique("pa"), "P", false);
		for (String id : ids) {
			final ViewUserProfileActivity screen = profileOf(id);
			Jobs.waitUntil(() -> Jobs.shown(screen, R.id.view_user_profile_txt_user_message));
			assertEquals(app.getString(R.string.profile_not_shared_message),
					Jobs.text(screen, R.id.view_user_profile_txt_user_message));
			String title = Jobs.text(screen, R.id.view_user_profile__activity_txt_title);
			assertTrue(title, !title.contains(anonymous) && !title.contains(invisible));
			// Either the description text or its container must be hidden.
			assertTrue(!Jobs.shown(screen, R.id.view_user_profile_txt_userdesc) || !Jobs.shown(screen, R.id.relativeDesc));
			assertTrue(!Jobs.shown(screen, R.id.view_user_profile_btn_facebook)
					&& !Jobs.shown(screen, R.id.view_user_profile_btn_twitter));
		}
	}

	// Gallery

	private static int count(Activity screen) {
		// Counts the adapter's items, including any not laid out on screen.
		return ((Gallery) screen.findViewById(R.id.gallery)).getAdapter().getCount();
	}

	private static View row(Activity screen, int position) {
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery);
		// Builds the view with no recycled view, so it reflects the adapter's data at that
		// position.
		return gallery.getAdapter().getView(position, null, gallery);
	}

	private ArrayList<String> served() {
		ArrayList<String> urls = new ArrayList<String>();
		// The gallery as the server stores it, used to check saves and deletes apart from the
		// screen.
		for (ProfileGalleryModel image : new WSViewGallery(app).executeService(""))
			urls.add(image.getUrl());
		return urls;
	}

	@Test
	public void galleryAddsSavesAndDeletesPictures() throws Exception {
		signUp(Jobs.unique("pg"), "P", true);
		final String first = gallery(1).get(0);
		Activity profile = myProfile();
		Jobs.tap(profile, R.id.myprofile_activity_btn_gallery);
		final ImageGalleryActivity screen = (ImageGalleryActivity) Jobs.next(profile);
		// On this user's own gallery screen, which was opened with a profile picture, the count
		// runs one ahead of served(): 2 here against the one stored picture.
		Jobs.waitUntil(() -> count(screen) == 2);
		Jobs.tap(screen, R.id.image_gallery_activity_btn_add);
		Jobs.choose(0);
		camera(screen);
		Jobs.tap(screen, R.id.image_gallery_activity_btn_add);
		Jobs.choose(1);
		pick(screen, Jobs.png(new File(app.getCacheDir(), "picked.png"), 4));
		// Camera and picker pictures join the list at once but are only stored by save: 2 + 2 = 4
		// on screen, then 3 on the server.
		assertEquals(4, count(screen));
		Jobs.tap(screen, R.id.image_gallery_activity_btn_save);
		settle();
		assertEquals(3, served().size());
		for (String url : served())
			assertEquals(200, Jobs.get(url));

		// Position 1 is the first stored gallery picture, so deleting it leaves 3 on screen and 2
		// stored, and its file returns 404.
		row(screen, 1).findViewById(R.id.imgDelete).performClick();
		Jobs.confirm();
		Jobs.waitUntil(() -> count(screen) == 3);
		assertTrue(!served().contains(first));
		assertEquals(2, served().size());
		assertEquals(404, Jobs.get(first));

		Jobs.tap(screen, R.id.image_gallery_activity_btn_add);
		Jobs.choose(1);
		pick(screen, Jobs.png(new File(app.getCacheDir(), "another.png"), 4));
		Jobs.tap(screen, R.id.image_gallery_activity_btn_save);
		settle();
		// Adding one more gives 4 on screen and 3 stored.
		assertEquals(Arrays.asList(4, 3), Arrays.asList(count(screen), served().size()));

		// No profile picture: a camera photo taken while the screen is rebuilt is saved
		signUp(Jobs.unique("pg"), "P", false);
		ActivityController<ImageGalleryActivity> bare = Robolectric.buildActivity(ImageGalleryActivity.class,
				new Intent().putExtra("profile_pic", "")).setup();
		Jobs.tap(bare.get(), R.id.image_gallery_activity_btn_add);
		Jobs.choose(0);
		Intent capture = shadowOf(bare.get()).getNextStartedActivityForResult().intent;
		// The screen is recreated between the capture request and its result, so the pending photo
		// must survive recreation to be saved.
		bare.recreate();
		Jobs.camera(bare.get(), capture, 4);
		Jobs.tap(bare.get(), R.id.image_gallery_activity_btn_save);
		settle();
		// With no profile picture the screen and server counts match: 1 and 1.
		assertEquals(Arrays.asList(1, 1), Arrays.asList(count(bare.get()), served().size()));
		assertEquals(200, Jobs.get(served().get(0)));
	}

	@Test
	public void galleryShowsMessagesForNoneLargeInvalidAndFull() throws Exception {
		signUp(Jobs.unique("ph"), "P", false);
		final ImageGalleryActivity screen = Jobs.open(ImageGalleryActivity.class, new Intent().putExtra("profile_pic", ""));
		Jobs.waitUntil(() -> Jobs.shown(screen, R.id.image_gallery_activity_txt_message));
		assertEquals(app.getString(R.string.no_gallery_images_message), Jobs.text(screen, R.id.image_gallery_activity_txt_message));
		Jobs.tap(screen, R.id.image_gallery_activity_btn_save);
		assertEquals(app.getString(R.string.no_gallery_image_select_validation), Jobs.alert());

		Jobs.tap(screen, R.id.image_gallery_activity_btn_add);
		Jobs.choose(1);
		// A picked file that does not exist is refused as an invalid image.
		pick(screen, new File(app.getCacheDir(), "missing.png"));
		assertEquals(app.getString(R.string.invalid_image_message), Jobs.alert());
		File large = new File(app.getCacheDir(), "large.png");
		RandomAccessFile out = new RandomAccessFile(Jobs.png(large, 4), "rw");
		// 3 * 1024 * 1024 + 1 = 3145729 bytes, one byte over three megabytes, which must be
		// refused with the size message.
		out.setLength(3 * 1024 * 1024 + 1);
		out.close();
		Jobs.tap(screen, R.id.image_gallery_activity_btn_add);
		Jobs.choose(1);
		pick(screen, large);
		assertEquals(app.getString(R.string.larger_than_three_mb_gallery_image_message), Jobs.alert());

		File small = Jobs.png(new File(app.getCacheDir(), "small.png"), 4);
		// Ten picks of the same small file fill the gallery; the add button is then hidden, so ten
		// is the limit.
		for (int i = 0; i < 10; i++) {
			Jobs.tap(screen, R.id.image_gallery_activity_btn_add);
			Jobs.choose(1);
			pick(screen, small);
		}
		assertEquals(10, count(screen));
		assertTrue(!Jobs.shown(screen, R.id.image_gallery_activity_btn_add)
				&& !Jobs.shown(screen, R.id.image_gallery_activity_txt_message));
	}

	@Test
	public void galleryOfAnotherUserIsViewOnly() throws Exception {
		String b = signUp(Jobs.unique("pb"), "P", true);
		// B stores two gallery pictures; C stores none.
		gallery(2);
		String c = signUp(Jobs.unique("pc"), "P", false);
		signUp(Jobs.unique("pa"), "P", false);

		ViewUserProfileActivity profile = profileOf(b);
		// Waits until the profile has loaded before tapping the view-gallery link.
		Jobs.waitUntil(() -> Jobs.shown(profile, R.id.btnRight));
		Jobs.tap(profile, R.id.view_user_profile_activity_txt_view_gallery);
		final ImageGalleryActivity screen = (ImageGalleryActivity) Jobs.next(profile);
		// Another user's gallery shows B's two stored pictures, with no add, save or delete
		// controls.
		Jobs.waitUntil(() -> count(screen) == 2);
		assertTrue(!Jobs.shown(screen, R.id.image_gallery_activity_btn_add)
				&& !Jobs.shown(screen, R.id.image_gallery_activity_btn_save));
		assertTrue(row(screen, 1).findViewById(R.id.imgDelete).getVisibility() != View.VISIBLE);

		// A user with no gallery pictures gets the no-gallery message, not the message shown on an
		// empty gallery of one's own.
		final ImageGalleryActivity none = Jobs.open(ImageGalleryActivity.class, new Intent().putExtra("view_user_id", c));
		Jobs.waitUntil(() -> Jobs.shown(none, R.id.image_gallery_activity_txt_message));
		assertEquals(app.getString(R.string.no_gallery_message), Jobs.text(none, R.id.image_gallery_activity_txt_message));
	}

	// Contacts

	/** The row's name, after its section header when it shows one. */
	private static String name(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView header = (TextView) row.findViewById(R.id.contacts_list_row_header);
		// For example a row under a visible "My Contacts" header reads "My Contacts: bob", and a
		// row without one reads "bob".
		return (header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
				+ ((TextView) row.findViewById(R.id.contacts_row_txt_name)).getText();
	}

	@Test
	public void contactsListsGroupsFiltersAndOpensProfile() throws Exception {
		String nameA = Jobs.unique("pa"), nameB = Jobs.unique("pb"), nameC = Jobs.unique("pc"),
				nameD = Jobs.unique("pd"), nameE = Jobs.unique("pe");
		String a = signUp(nameA, "P", false);
		String b = signUp(nameB, "P", false);
		// B and then D each send a request to A while logged in as themselves.
		new WSRequestUpdate(app).executeSendRequestService(a);
		signUp(nameD, "P", true);
		new WSRequestUpdate(app).executeSendRequestService(a);
		String c = signUp(nameC, "P", false);
		String e = signUp(nameE, "P", false);
		logIn(nameA, "secret");
		// A accepts B, requests C and starts a chat with E, so each contact group gets one user.
		new WSRequestUpdate(app).executeAddResponseService(b, "a");
		new WSRequestUpdate(app).executeSendRequestService(c);
		new WSChatStart(app).executeService(e);

		final ContactsActivity screen = (ContactsActivity) Jobs.menu(Jobs.open(SuggestActivity.class, new Intent()),
				R.id.menu_fragment_btn_contacts);
		final ListView list = (ListView) screen.findViewById(R.id.contacts_activity_lv_conatcts);
		Jobs.waitUntil(() -> list.getAdapter() != null);
		// Row 3 (E, no picture) is built in the view made for row 2 (D, with a picture), so a
		// picture left behind in a reused row would show.
		View recycled = list.getAdapter().getView(3, list.getAdapter().getView(2, null, list), list);
		assertEquals(null, ((ImageView) recycled.findViewById(R.id.contacts_list_row_img_pic)).getDrawable());
		assertEquals(Arrays.asList("My Contacts: " + nameB, "Sent Request: " + nameC, "Awaiting Response: " + nameD,
				"Prospective: " + nameE), Arrays.asList(name(list, 0), name(list, 1), name(list, 2), name(list, 3)));
		// Six characters of D's name must match D alone.
		Jobs.type(screen, R.id.contacts_activity_edt_search, nameD.substring(0, 6));
		Jobs.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Awaiting Response: " + nameD, name(list, 0));
		// Clicking the row opens D's profile, checked by its title.
		list.getAdapter().getView(0, null, list).findViewById(R.id.contacts_list_row_item).performClick();
		Jobs.waitForText(Jobs.next(screen), R.id.view_user_profile__activity_txt_title, nameD + "'s Profile");
		// A filter matching nobody shows the empty-list message.
		Jobs.type(screen, R.id.contacts_activity_edt_search, "zz");
		Jobs.waitUntil(() -> Jobs.shown(screen, R.id.contacts_activity_txt_msg));
	}

	@Test
	public void contactsWithNoneShowsMessage() throws Exception {
		signUp(Jobs.unique("pz"), "P", false);
		final ContactsActivity screen = Jobs.open(ContactsActivity.class, new Intent());
		// A new user with no requests, contacts or chats gets the empty message.
		Jobs.waitUntil(() -> Jobs.shown(screen, R.id.contacts_activity_txt_msg));
	}
}
