package com.vellerix.geowinks.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vellerix.geowinks.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth request token, authorization, access token) and status updates. The
 * access token is kept in its own preferences file, so it outlives a logout that clears the app's
 * preferences until resetAccessToken is called.
 */
public class TwitterApp {

	private static final String TAG = "TwitterApp";
	private static final String PREFERENCES_NAME = "twitter_session";
	private static final String KEY_TOKEN = "auth_key";
	private static final String KEY_TOKEN_SECRET = "auth_secret_key";
	private static final String KEY_ACCOUNT = "account";

	private Twitter mTwitter;
	private SharedPreferences preferences;
	private TwDialogListener mListener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public TwitterApp(Activity context, String consumerKey, String secretKey) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		// The API and OAuth addresses come from the twitter_api_url setting.
		String apiUrl = context.getString(R.string.twitter_api_url);
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(secretKey);
		builder.setRestBaseURL(apiUrl);
		builder.setOAuthRequestTokenURL(apiUrl + "oauth/request_token");
		builder.setOAuthAuthorizationURL(apiUrl + "oauth/authorize");
		builder.setOAuthAccessTokenURL(apiUrl + "oauth/access_token");
		builder.setOAuthAuthenticationURL(apiUrl + "oauth/authenticate");
		mTwitter = new TwitterFactory(builder.build()).getInstance();

		AccessToken accessToken = getAccessToken();
		if (accessToken != null)
			mTwitter.setOAuthAccessToken(accessToken);
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public Twitter getmTwitter() {
		return mTwitter;
	}

	public boolean hasAccessToken() {
		return getAccessToken() != null;
	}

	/**
	 * Forgets the stored token; the next sign-in asks again.
	 */
	public void resetAccessToken() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(KEY_TOKEN);
		editor.remove(KEY_TOKEN_SECRET);
		editor.commit();
		mTwitter.setOAuthAccessToken(null);
	}

	/**
	 * Posts the text as the signed-in user's status, with the stored token, which another screen's
	 * sign-in may have stored since this instance was made.
	 */
	public void updateStatus(String status) throws TwitterException {
		mTwitter.setOAuthAccessToken(getAccessToken());
		mTwitter.updateStatus(status);
	}

	/**
	 * Signs in on a background thread: gets a request token, has it authorized and trades it for
	 * an access token, which is stored. The listener hears the outcome on the main thread. No
	 * authorization page is shown; the server authorizes the request token itself, for the
	 * account that getAccount names as the verifier.
	 */
	public void authorize(Activity activity) {
		new Thread() {
			@Override
			public void run() {
				try {
					mTwitter.setOAuthAccessToken(null);
					RequestToken requestToken = mTwitter.getOAuthRequestToken();
					AccessToken accessToken = mTwitter.getOAuthAccessToken(requestToken, getAccount());
					storeAccessToken(accessToken);
					mTwitter.setOAuthAccessToken(accessToken);
					final String userName = accessToken.getScreenName();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null)
								mListener.onComplete(userName);
						}
					});
				} catch (final TwitterException e) {
					Log.e(TAG, "authorize", e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null)
								mListener.onError(e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * This install's account at the server, as the user would sign in on the authorization page:
	 * a number made on the first sign-in and kept through resetAccessToken.
	 */
	private String getAccount() {
		String account = preferences.getString(KEY_ACCOUNT, null);
		if (account == null) {
			account = String.valueOf(5000000L + (long) (Math.random() * 1000000000000L));
			preferences.edit().putString(KEY_ACCOUNT, account).commit();
		}
		return account;
	}

	private AccessToken getAccessToken() {
		String token = preferences.getString(KEY_TOKEN, null);
		String tokenSecret = preferences.getString(KEY_TOKEN_SECRET, null);
		if (token == null || tokenSecret == null)
			return null;
		return new AccessToken(token, tokenSecret);
	}

	private void storeAccessToken(AccessToken accessToken) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_TOKEN, accessToken.getToken());
		editor.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret());
		editor.commit();
	}

	/**
	 * Told when sign-in ends: onComplete with the screen name, or onError with the reason.
	 */
	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}
}
