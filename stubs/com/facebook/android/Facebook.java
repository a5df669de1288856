// Stand-in for Facebook's old Android SDK: each app install signs in its own stand-in account at
// once and the few Graph calls the app makes ("me", a post to "me/feed") are answered locally.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One session: an access token and its expiry time (milliseconds, 0 = never expires).
 */
public class Facebook {

	/** How long a token from authorize lasts, in seconds. */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60;

	/** Preferences of the install that keep its stand-in account's id. */
	private static final String ACCOUNT = "facebook-account";

	private String mAccessToken = null;
	private long mAccessExpires = 0;
	/** Address of the account's picture, known once this session signed in. */
	private String mPicture = "";

	/**
	 * Callbacks of the sign-in dialog.
	 */
	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public Facebook(String appId) {
	}

	/**
	 * Signs in the install's stand-in account at once (made on its first sign-in, with a picture
	 * file): the token, which starts with the account's id, is set and the listener gets it, as
	 * the real dialog reports a completed sign-in.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		SharedPreferences account = activity.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
		String id = account.getString("id", null);
		if (id == null) {
			id = String.valueOf(100000000000000L + (long) (Math.random() * 899999999999999L));
			account.edit().putString("id", id).commit();
		}
		File picture = new File(activity.getCacheDir(), "facebook-" + id + ".png");
		try {
			Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xff3b5998);
			FileOutputStream out = new FileOutputStream(picture);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			mPicture = Uri.fromFile(picture).toString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		setAccessToken(id + "-" + UUID.randomUUID().toString());
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME * 1000);

		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		listener.onComplete(values);
	}

	/**
	 * @return true while a token is set and not expired.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Ends the session; the answer is "true" as the server's.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	/**
	 * Answers a Graph call with the JSON the server would send. Without a valid session the
	 * answer is an OAuth error with code 190.
	 */
	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		try {
			if (!isSessionValid())
				return error("Error validating access token.", "OAuthException", 190);

			if ("me".equals(graphPath) && "GET".equals(httpMethod))
				return me(params == null ? null : params.getString("fields"));

			if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
				JSONObject post = new JSONObject();
				post.put("id", userId() + "_" + Math.abs(UUID.randomUUID().getLeastSignificantBits()));
				return post.toString();
			}
			return error("Unsupported request: " + httpMethod + " " + graphPath,
					"GraphMethodException", 100);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Old REST calls are not answered: the reply is an error with code 100.
	 */
	public String request(Bundle parameters) throws FileNotFoundException,
			MalformedURLException, IOException {
		try {
			return error("Unknown method", "GraphMethodException", 100);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	/** The signed-in account's id, the start of its token. */
	private String userId() {
		return mAccessToken.substring(0, mAccessToken.indexOf('-'));
	}

	/**
	 * The stand-in user; with a "fields" list only those fields (and the id) are given.
	 */
	private String me(String fields) throws JSONException {
		String id = userId();
		JSONObject user = new JSONObject();
		user.put("id", id);
		user.put("name", "Sam Standin");
		user.put("username", "sam." + id);
		user.put("email", "sam." + id + "@example.com");
		user.put("link", "http://www.example.com/sam." + id);
		user.put("gender", "male");
		user.put("bio", "Stand-in account for the sign-in tests.");

		if (fields == null)
			return user.toString();

		// The picture is given only on request.
		JSONObject data = new JSONObject();
		data.put("url", mPicture);
		data.put("is_silhouette", mPicture.length() == 0);
		user.put("picture", new JSONObject().put("data", data));

		JSONObject answer = new JSONObject();
		answer.put("id", id);
		for (String field : fields.split(",")) {
			field = field.trim();
			if (user.has(field))
				answer.put(field, user.get(field));
		}
		return answer.toString();
	}

	private String error(String message, String type, int code) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("message", message);
		error.put("type", type);
		error.put("code", code);
		return new JSONObject().put("error", error).toString();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
