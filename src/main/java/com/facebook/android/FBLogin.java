/*
 * Wraps a Facebook SDK session for either a login screen or a settings screen. The constructor
 * builds the Facebook client and its async runner, and subscribes one SessionListener to the
 * shared SessionEvents only when the context is a LoginActivity. login() opens the authorization
 * dialog, and LoginDialogListener turns its outcome into SessionEvents login success or error
 * calls. On a login screen the listener fetches the "me" profile, and DataRequestListener parses
 * it, ends the session and passes the fields to LoginActivity.callMyProfileFromFB. Background
 * callbacks go through mHandler, which is bound to the thread that constructed this object.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.vellerix.geowinks.LoginActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.SettingsActivity;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLogin {

	/**
	 * Permission scopes passed to authorize in login().
	 */
	public static String PERMISSIONS[] = { "offline_access", "read_stream", "publish_stream", "user_relationship_details", "user_photos", "email","status_update","user_about_me"};

	public int attenders;
	private final String TAG = this.getClass().getSimpleName();
	private Context context;
	private Handler mHandler;

	// ------------FACEBOOK Login----------------//

	private Facebook mFacebook;

	private AsyncFacebookRunner mAsyncRunner;

	private ProgressDialog progressDialog;
	private String id;
	private String username;
	private String email;
	private String link;
	private String gender;
	private String pictureUrl;
	private String aboutme;
	private SessionListener mSessionListener;

	public FBLogin(Context context) {
		// Create the Facebook Object using the app id.

		this.context = context;

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mHandler = new Handler();

		mSessionListener = new SessionListener();

		// Other contexts are never subscribed, so this helper's SessionListener gets no auth or
		// logout events for them.
		if (context instanceof LoginActivity) {
			// connect listeners.
			SessionEvents.addAuthListener(mSessionListener);
			SessionEvents.addLogoutListener(mSessionListener);

		}
	}

	public void login() {
		// The context must be an Activity, or this cast throws ClassCastException.
		mFacebook.authorize((Activity) context, PERMISSIONS,
				new LoginDialogListener());

	}

	public boolean chekAlreadyLogin() {
		// The saved token is loaded into mFacebook first, so the result reflects the stored
		// session rather than a fresh client.
		SessionStore.restore(mFacebook, context);
		return mFacebook.isSessionValid();

	}

	public Facebook getFacebookInstance() {
		return mFacebook;

	}

	public void setFacebookInstance(Facebook mFacebook) {
		this.mFacebook = mFacebook;
	}

	public AsyncFacebookRunner getAsyncRunner() {
		return mAsyncRunner;

	}

	/**
	 * Drops this helper's session listeners, which hold its activity.
	 */
	public void removeListeners() {
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
	}

	/**
	 * The parameter shadows the context field; the logout uses a new runner, and its listener
	 * reports completion through mHandler.
	 */
	public void logoutFromApp(final Context context) {
		SessionEvents.onLogoutBeginApp();
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
		asyncRunner.logout(context, new LogoutRequestListenerForApp());

	}

	private class LogoutRequestListenerForApp extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread,
			// not the background thread
			mHandler.post(new Runnable() {
				public void run() {

					SessionEvents.onLogoutFinishApp();
				}
			});
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			if (context instanceof SettingsActivity) {
				setFacebookInstance(mFacebook);

			} else if (context instanceof LoginActivity) {
				// The dialog cannot be cancelled by the user; DataRequestListener dismisses it on
				// both its success and parse-failure paths.
				if (context != null)
					progressDialog = ProgressDialog.show(context, "", context
							.getString(R.string.extras_wait), true, false);

			}
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			// A cancelled dialog is reported through the same error channel, with a fixed message.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			Bundle parameters = new Bundle();
			// Comma-separated profile fields for the Graph "me" request; DataRequestListener reads
			// each of them except name.
			parameters.putString("fields",
					"id,name,username,email,link,gender,bio,picture");
			// On a login screen the profile is fetched asynchronously and handled in
			// DataRequestListener; otherwise the session is only persisted.
			if (context instanceof LoginActivity) {
				mAsyncRunner.request("me", parameters, new DataRequestListener());
			} else {
				SessionStore.save(mFacebook, context);
			}
		}

		public void onAuthFail(String error) {
			// A failed login unsubscribes this helper, so it stops reacting to later session
			// events.
			removeListeners();
		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			SessionStore.clear(context);

		}

		@Override
		public void onLogoutFinishApp() {
		}

		@Override
		public void onLogoutBeginApp() {
		}
	}

	public class DataRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {

			try {
				Log.e(TAG, "" + response);
				
				// A key that is absent leaves the field at its previous value, or null on first
				// use. On a JSONException, including a picture with no data.url, the posted callback
				// below never runs and the catch closes the wait dialog instead.
				JSONObject json = new JSONObject(response);
				if(json.has("id"))
				id = json.getString("id");
				if(json.has("username"))
				username = json.getString("username");
				if(json.has("email"))
				email = json.getString("email");
				if(json.has("link"))
				link = json.getString("link");
				if(json.has("gender"))
				gender = json.getString("gender");
				
				// The picture URL is nested as picture.data.url; if either object is missing,
				// getJSONObject throws and the catch path runs.
				if(json.has("picture")){
					JSONObject picture = json.getJSONObject("picture");
					JSONObject data = picture.getJSONObject("data");
					pictureUrl = data.getString("url");
				}
				
				if(json.has("bio"))
					aboutme = json.getString("bio");
				
				mHandler.post(new Runnable() {
					public void run() {
						// Once the profile is read, the session is discarded: logout events fire
						// and the listeners are removed, so a later login success does not
						// fetch the profile again. The token is cleared and the saved session is
						// wiped.
						if (context instanceof LoginActivity) {
							SessionEvents.onLogoutBegin();
							SessionEvents.onLogoutFinish();

							removeListeners();
							mFacebook.setAccessToken(null);
							mFacebook.setAccessExpires(0);

							// Facebook.logout declares URL and I/O exceptions, so it runs on its
							// own thread, and failures are only printed.
							Thread logoutThread = new Thread() {
								@Override
								public void run() {
									try {
										mFacebook.logout(context);
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							};
							logoutThread.start();
							
							
							// The dialog exists only if the login dialog completed while the
							// context was a LoginActivity.
							if (progressDialog != null
									&& progressDialog.isShowing())
								progressDialog.dismiss();

							SessionStore.clear(context);

							// The instanceof check above guarantees that this cast succeeds.
							LoginActivity loginActivity = (LoginActivity) context;

							loginActivity.callMyProfileFromFB(
									loginActivity, username, id, email,link, gender,pictureUrl,aboutme);
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				// The cleanup is posted so that the dialog is dismissed on the handler's thread,
				// not on the request's background thread.
				mHandler.post(new Runnable() {
					public void run() {
						removeListeners();
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
			}
		}
	}
}
