package com.vellerix.geowinks.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.SettingsActivity;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.xmpp.XmppListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Static helpers shared by the screens: dialogs, mail, image files, the image store, dates,
 * geocoding and the chat connection.
 */
public class Util {

	private static final String TAG = "Util";

	/** Port of the chat server. */
	private static final int CHAT_PORT = 5222;

	/** Decoded images are scaled down by powers of two until a side would drop below this. */
	private static final int REQUIRED_SIZE = 300;

	/**
	 * Shows the message with an OK button.
	 */
	public static void errorDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Asks whether to quit; Yes finishes the screen, No keeps it.
	 */
	public static void displayQuitAlert(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(context.getString(R.string.quit_alert_message));
		builder.setPositiveButton(context.getString(R.string.btn_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity) context).finish();
					}
				});
		builder.setNegativeButton(context.getString(R.string.btn_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Tells the user to log in to the social site from Settings; the Settings button opens that
	 * screen.
	 */
	public static void errorSocialDialog(final Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.settings_button_label),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(context, SettingsActivity.class));
					}
				});
		builder.setNegativeButton(context.getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Opens a mail chooser with the body and subject filled in and no recipient.
	 */
	public static void sendEmail(Context context, String body, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent,
				context.getString(R.string.send_mail_chooser_title)));
	}

	public static boolean validateEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * File path of a picked image: the path itself for a file: uri, otherwise the MediaStore DATA
	 * column. Null when it cannot be found.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();

		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column >= 0)
					path = cursor.getString(column);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * MIME type such as "image/png": the content provider's type, else the one of the file
	 * extension, else "image/" plus the extension.
	 */
	public static String GetMimeType(Context context, Uri uri) {
		String mimeType = null;
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()))
			mimeType = context.getContentResolver().getType(uri);
		if (mimeType == null) {
			String path = getPath(context, uri);
			if (path == null)
				path = uri.toString();
			String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.US);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mimeType == null)
				mimeType = "image/" + extension;
		}
		return mimeType;
	}

	/**
	 * Decodes the image file scaled down by a power of two to save memory. Null when the file
	 * is not an image.
	 */
	public static Bitmap decodeFile(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

		int scale = 1;
		while (bounds.outWidth / scale / 2 >= REQUIRED_SIZE
				&& bounds.outHeight / scale / 2 >= REQUIRED_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Size of the file in megabytes.
	 */
	public static double getSize(String path) {
		return new File(path).length() / (1024.0 * 1024.0);
	}

	/**
	 * Copy of the bitmap with rounded corners.
	 */
	public static Bitmap getRoundedCornerImage(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		final float roundPx = 13;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Time of a chat row: the time alone for today, date and time for older messages.
	 */
	public static String getTime(Context context, long time) {
		int flags = DateUtils.FORMAT_SHOW_TIME;
		if (!DateUtils.isToday(time))
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
		return DateUtils.formatDateTime(context, time, flags);
	}

	/**
	 * Date and time of a message in the mailed chat history.
	 */
	public static String getEmailTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
		return format.format(new Date(time));
	}

	/**
	 * Latitude and longitude (in that order) of the first match for the address; empty when
	 * nothing is found or the geocoder fails.
	 */
	public static ArrayList<Double> getLatLonByAddr(String address, Geocoder geocoder) {
		ArrayList<Double> latLon = new ArrayList<Double>();
		try {
			List<Address> addresses = geocoder.getFromLocationName(address, 1);
			if (addresses != null && addresses.size() > 0) {
				latLon.add(addresses.get(0).getLatitude());
				latLon.add(addresses.get(0).getLongitude());
			}
		} catch (IOException e) {
			Log.e(TAG, "getLatLonByAddr", e);
		}
		return latLon;
	}

	/**
	 * The chat screen's list header holding the load-older-messages button
	 * (chat_activity_btn_load_more).
	 */
	public static View footerView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.chat_footer, null);
	}

	/**
	 * Connects and logs in to the chat server with the stored jabber id, hands the connection to
	 * the application and starts the message listener on it. Returns whether chat is connected.
	 * Already connected: nothing is done.
	 */
	public static synchronized boolean chatConnection(Context context) {
		GeowinksApplication application = (GeowinksApplication) context
				.getApplicationContext();
		XMPPConnection connection = application.getConnection();
		if (connection != null && connection.isConnected()) {
			if (connection.isAuthenticated())
				return true;
			connection.disconnect();
		}

		SharedPreferences preferences = application.getSharedPrefrence();
		String jabberId = preferences.getString(context.getString(R.string.key_jabber_id), "");
		if (jabberId.length() == 0)
			return false;

		String host = context.getString(R.string.live_host);
		ConnectionConfiguration config = new ConnectionConfiguration(host, CHAT_PORT, host);
		config.setSecurityMode(SecurityMode.disabled);
		connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(jabberId, getChatPassword(jabberId));
		} catch (XMPPException e) {
			Log.e(TAG, "chatConnection", e);
			if (connection.isConnected())
				connection.disconnect();
			return false;
		}
		application.setConnection(connection);
		// The listener registers itself on the new connection and on the application.
		new XmppListener(context);
		return true;
	}

	/**
	 * The app keeps no chat password: the chat account's password is its jabber id.
	 */
	private static String getChatPassword(String jabberId) {
		return jabberId;
	}

	/**
	 * PUTs the file to the image store under live_image_url/folder/unique-name.extension and
	 * returns the stored key "/folder/unique-name.extension" (live_image_url + key is its
	 * address), or "" when the upload fails.
	 */
	public static String uploadImageOnS3Server(Context context, String extension,
			String path, String folder) {
		String key = "/" + folder + "/" + UUID.randomUUID().toString() + "."
				+ extension.toLowerCase(Locale.US);
		HttpURLConnection connection = null;
		try {
			File file = new File(path);
			connection = (HttpURLConnection) new URL(
					context.getString(R.string.live_image_url) + key).openConnection();
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode((int) file.length());
			connection.setRequestProperty("Content-Type", extension.equalsIgnoreCase("jpg")
					? "image/jpeg" : "image/" + extension.toLowerCase(Locale.US));

			InputStream in = new FileInputStream(file);
			OutputStream out = connection.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();

			int code = connection.getResponseCode();
			if (code >= 200 && code < 300)
				return key;
			Log.e(TAG, "upload " + key + " answered " + code);
		} catch (IOException e) {
			Log.e(TAG, "uploadImageOnS3Server", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return "";
	}

	/**
	 * DELETEs the stored image; the key is "folder/name.extension" (no leading slash).
	 */
	public static void removeImageFromS3Server(Context context, String key) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(
					context.getString(R.string.live_image_url) + "/" + key).openConnection();
			connection.setRequestMethod("DELETE");
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300)
				Log.e(TAG, "remove " + key + " answered " + code);
		} catch (IOException e) {
			Log.e(TAG, "removeImageFromS3Server", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					deleteRecursive(child);
			}
		}
		file.delete();
	}

	/**
	 * Whether Google Play services are usable on this device.
	 */
	public static boolean checkGoogleService(Activity activity) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}

	/**
	 * With a location provider on, refreshes the application's current position and returns true.
	 * With none on, offers the location settings and returns false.
	 */
	public static boolean getCurrentLocation(final Activity activity) {
		LocationManager manager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (enabled) {
			((GeowinksApplication) activity.getApplicationContext()).getCurrentLocation(activity);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.app_name));
			builder.setMessage(activity.getString(R.string.location_off_message));
			builder.setPositiveButton(activity.getString(R.string.settings_button_label),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.startActivity(new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					});
			builder.setNegativeButton(activity.getString(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
		return enabled;
	}
}
