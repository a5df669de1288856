package com.vellerix.geowinks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.vellerix.geowinks.model.ChatModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSSignUp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Drives the app in tests as a user would: opens screens, types, taps, and waits while the app's
 * background tasks talk to the stand-ins of stubs/ (started by stubs/start).
 */
public final class Jobs {

	private Jobs() {
	}

	/** Runs the main looper until the condition holds; the app's tasks run on their own threads. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Opens a screen as its intent would, through onCreate, onStart and onResume. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen that the given one starts, and returns its intent, not opening it. */
	public static Intent started(Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the screen that the given one starts, and opens it. */
	public static Activity next(Activity from) throws Exception {
		Intent started = started(from);
		return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
	}

	/** Types into the text field with this id, which takes the focus as a user's tap gives it. */
	public static void type(Activity screen, int id, String text) {
		TextView field = (TextView) screen.findViewById(id);
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	/** Taps the view with this id. */
	public static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert shown last, or null when none shows. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A name that no other test uses, since the stand-ins keep their data between tests. */
	public static String unique(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/** The text of the text view with this id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the text view with this id shows the text. */
	public static void waitForText(Activity screen, int id, String text) throws Exception {
		waitUntil(() -> text.equals(text(screen, id)));
	}

	/** Whether the view with this id shows. */
	public static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens a menu screen's side menu and taps the entry; returns the screen it opens. */
	public static Activity menu(Activity from, int entry) throws Exception {
		tap(from, R.id.commonheader_header_btn_menu);
		tap(from, entry);
		return next(from);
	}

	/** Taps the item of the list dialog shown last. */
	public static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Taps the positive button of the alert shown last. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's stored preferences, where it keeps the session and the profile. */
	public static SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.app_name), 0);
	}

	/** The stored preference named by this key, or "" when none is stored. */
	public static String pref(int key) {
		return prefs().getString(RuntimeEnvironment.getApplication().getString(key), "");
	}

	/** Stores this user's session as a login does, so the web service classes act as that user. */
	public static void session(String userId, String token) {
		Context app = RuntimeEnvironment.getApplication();
		prefs().edit().putString(app.getString(R.string.key_user_id), userId)
				.putString(app.getString(R.string.key_access_token), token).commit();
	}

	/** Signs a user up with the app's WSSignUp, which leaves that user logged in; returns the service. */
	public static WSSignUp signUp(String name, String gender, String status, String description) {
		WSSignUp signUp = new WSSignUp(RuntimeEnvironment.getApplication());
		signUp.executeService(name, name + "@example.com", "secret", gender, "M", status, "N", "", description);
		assertEquals("200", signUp.getErrorCode());
		return signUp;
	}

	/** Types the name and password on the Login screen and taps Login. */
	public static void logIn(Activity login, String name, String password) {
		type(login, R.id.login_activity_edt_username, name);
		type(login, R.id.login_activity_edt_password, password);
		tap(login, R.id.login_activity_btn_login);
	}

	/** Writes a square PNG of random pixels (about 3 bytes a pixel, so a large one stays large); returns it. */
	public static File png(File file, int side) throws Exception {
		BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		Random random = new Random();
		for (int x = 0; x < side; x++)
			for (int y = 0; y < side; y++)
				image.setRGB(x, y, random.nextInt());
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Stores a square PNG in the image store's folder as the screens do; returns its key. */
	public static String upload(String folder, int side) throws Exception {
		return Util.uploadImageOnS3Server(RuntimeEnvironment.getApplication(), "png",
				png(File.createTempFile("pic", ".png"), side).getPath(), folder);
	}

	/** The camera writes a square PNG where the screen's capture request asks, and returns. */
	public static void camera(Activity screen, Intent capture, int side) throws Exception {
		png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), side);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** The picker returns the file's address to the screen's pick request. */
	public static void pick(Activity screen, Intent request, File file) {
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Opens the avatar screen the request asks for, taps the avatar at the position and returns its answer. */
	public static void avatar(Activity screen, Intent request, int position) {
		AvtarImageActivity avatars = open(AvtarImageActivity.class, request);
		((GridView) avatars.findViewById(R.id.avtar_image_activity_grid)).performItemClick(null, position, position);
		shadowOf(screen).receiveResult(request, shadowOf(avatars).getResultCode(), shadowOf(avatars).getResultIntent());
	}

	/** Opens a wink's details as the lists do: posted ("true") or a draft, one's own or another's. */
	public static MyWinkDetailsActivity details(String winkId, String posted, boolean other) {
		return open(MyWinkDetailsActivity.class, new Intent().putExtra("INTENT_WINKID", winkId)
				.putExtra("IS_POSTED", posted).putExtra("IS_WINK_OF_OTHER", other));
	}

	/** The marker views of a map screen: the stand-in map tags each with its marker. */
	public static List<View> markers(Activity screen) {
		return markers(screen.getWindow().getDecorView(), new ArrayList<View>());
	}

	private static List<View> markers(View view, List<View> into) {
		if (view.getTag() instanceof Marker)
			into.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				markers(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	/** A GPS fix at the place. */
	public static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		return fix;
	}

	/** The device's location manager, whose fixes a test sets. */
	public static ShadowLocationManager gps() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** A chat message between two jabber ids, as the app stores one. */
	public static ChatModel message(String from, String to, String text, long time) {
		ChatModel chat = new ChatModel();
		chat.setSenderId(from);
		chat.setReceiverId(to);
		chat.setMsg(text);
		chat.setChatTime(time);
		return chat;
	}

	/** The HTTP status the address answers with. */
	public static int get(String url) throws Exception {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	/** What the stand-in server would have sent (pushes, mails, tweets), as its admin page /outbox lists it. */
	public static String outbox() throws Exception {
		URL url = new URL(new URL(RuntimeEnvironment.getApplication().getString(R.string.live_url)), "/outbox");
		Scanner in = new Scanner(url.openStream(), "UTF-8");
		String all = in.useDelimiter("\\A").next();
		in.close();
		return all;
	}

	/**
	 * Puts in the device's media scanner, which the platform calls when a screen asks the camera
	 * to write to a file: address (the app targets Android 4).
	 */
	public static void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
	}

	/** Answers a scan with the file's own address. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
