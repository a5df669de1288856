/*
 * Shows the user's notification settings as toggles and lets the user save them to a server, and
 * handles Facebook and Twitter sign-in on the same screen. onCreate restores the Facebook session,
 * wires the views, asks Facebook for the user's data if that session is valid, starts
 * ViewSettingsTask to load the saved settings, and then fills the login labels from shared
 * preferences. Each toggle keeps a "0"/"1" string field current, and EditSettingsTask sends those
 * fields when Save is pressed. A completed social login stores the name and profile link in
 * preferences and updates the labels. When the server has marked that network as linked, it also
 * reports the status through SocialSettingsTask. The login rows decide between login and logout by
 * comparing their current label text with the logout string.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.FBLogin;
import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.vellerix.geowinks.model.MySettingsModel;
import com.vellerix.geowinks.twitter.TwitterApp;
import com.vellerix.geowinks.util.Constants;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSEditSettings;
import com.vellerix.geowinks.webservice.WSSocialDetails;
import com.vellerix.geowinks.webservice.WSViewSettings;
import com.vellerix.geowinks.webservice.WebService;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.User;

/**
 * Serves as the click listener for the save button and both login rows, and as the checked-change
 * listener for all five toggles.
 */
public class SettingsActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Tag for the Log calls in SampleRequestListener.
	 */
	private final String TAG = getClass().getSimpleName();

	// Controls
	private TextView txtFBLogin, txtTwitterLogin, txtFBName, txtTwitterName;
	/**
	 * Checked state is mirrored into the matching string field by onCheckedChanged.
	 */
	private ToggleButton tbWinksSimilarMine, tbWinksAroundLocation,
			tbUsersChecking, tbUsersAround, tbNewFriendRequests;
	private Button btnSave;
	private LinearLayout llFb, llTwitter;

	// dialogs
	private ProgressDialog progressDialog, dialogLogout;

	/**
	 * Created on the main thread in onCreate; AccessTwitter posts its error toast through it.
	 */
	private Handler handler;

	/**
	 * Set to this in onCreate so inner listeners and tasks can reach the activity as a Context.
	 */
	private Context context;

	private FBLogin fbLogin;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Also created on the main thread; Facebook callbacks and setTwitterUserNameText post their
	 * view updates through it, because they are invoked off the main thread.
	 */
	private Handler mHandler;
	/**
	 * Assigned in initializeComponents and again in initializeData, both to the same preferences
	 * file named after the app.
	 */
	private SharedPreferences preferences;

	private TwitterApp twitterApp;

	/**
	 * Registered as a logout listener for the life of the activity. It is registered as an auth
	 * listener only while a login started from onClick is pending. onDestroy removes both
	 * registrations.
	 */
	private SampleAuthListener sampleAuthListener;

	// Variables to save in db
	private String winkSimilar = "0", winkLocation = "0", userCheckMe = "0",
			userAroundMe = "0", newMessage = "0", newFrndRequest = "0";

	/**
	 * Set from the server's twitter and fb status values in setUserSettings. They decide whether a
	 * fresh login is reported back with updateSocialStatus. They stay false until ViewSettingsTask
	 * finishes.
	 */
	private boolean isTwitterLogin = false, isFacebookLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		fbLogin = new FBLogin(this);
		mFacebook = fbLogin.getFacebookInstance();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mHandler = new Handler();
		handler = new Handler();

		// Restoring first lets the isSessionValid check below see a session saved on an earlier
		// run.
		SessionStore.restore(mFacebook, this);

		sampleAuthListener = new SampleAuthListener();
		// Only the logout side is registered here; the auth side is added in onClick just before a
		// login.
		SessionEvents.addLogoutListener(sampleAuthListener);

		context = this;

		initializeComponents();

		// A valid restored session refreshes the shown name from Facebook instead of relying only
		// on the stored one.
		if (mFacebook.isSessionValid())
			requestUserData(mAsyncRunner);

		// Without a network no settings are fetched and the toggles keep their layout defaults.
		if (WebService.isNetworkAvailable(this)) {
			new ViewSettingsTask(this).execute();
		} else {
			Util.errorDialog(this, getString(R.string.error_internet));
		}

		// Runs while ViewSettingsTask is still in flight; it reads only local state, so it does
		// not wait for the server.
		initializeData();
	}

	/**
	 * This method called to initialize components
	 */
	private void initializeComponents() {
		txtFBLogin = (TextView) findViewById(R.id.settings_activity_txt_facebook_login);
		txtTwitterLogin = (TextView) findViewById(R.id.settings_activity_txt_twitter_login);

		txtFBName = (TextView) findViewById(R.id.settings_activity_txt_facebook_login_name);
		txtTwitterName = (TextView) findViewById(R.id.settings_activity_txt_twitter_login_name);

		tbWinksSimilarMine = (ToggleButton) findViewById(R.id.settings_activity_tb_winks_similar_mine);
		tbWinksAroundLocation = (ToggleButton) findViewById(R.id.settings_activity_tb_winks_around_recent_location);
		tbUsersChecking = (ToggleButton) findViewById(R.id.settings_activity_tb_user_checking_me);
		tbUsersAround = (ToggleButton) findViewById(R.id.settings_activity_tb_user_around_me);
		tbNewFriendRequests = (ToggleButton) findViewById(R.id.settings_activity_tb_new_friend_requests);

		btnSave = (Button) findViewById(R.id.settings_activity_btn_save);

		llFb = (LinearLayout) findViewById(R.id.settings_activity_ll_facebook_login);
		llTwitter = (LinearLayout) findViewById(R.id.settings_activity_ll_twitter_login);

		tbWinksSimilarMine.setOnCheckedChangeListener(this);
		tbWinksAroundLocation.setOnCheckedChangeListener(this);
		tbUsersChecking.setOnCheckedChangeListener(this);
		tbUsersAround.setOnCheckedChangeListener(this);
		tbNewFriendRequests.setOnCheckedChangeListener(this);

		btnSave.setOnClickListener(this);

		llFb.setOnClickListener(this);
		llTwitter.setOnClickListener(this);

		// When authorization completes, twitterListener starts AccessTwitter to fetch the account
		// details.
		twitterApp = new TwitterApp(this, Constants.TWITTER_KEY,
				Constants.TWITTER_SECRET_KEY);

		twitterApp.setListener(twitterListener);

		preferences = getSharedPreferences(getString(R.string.app_name),
				MODE_PRIVATE);
	}

	/**
	 * This method called to initialize data of components
	 */
	private void initializeData() {
		preferences = getSharedPreferences(getString(R.string.app_name),
				MODE_PRIVATE);

		String strName;

		// When fbLogin reports a login but no name is stored, login is run again to obtain the
		// name. Otherwise the stored name is shown directly, e.g. "Logged in as" plus the saved
		// name.
		if (!fbLogin.chekAlreadyLogin()) {
			txtFBName.setText("");
			txtFBName.setVisibility(View.GONE);
			txtFBLogin
					.setText(getString(R.string.settings_activity_txt_facebook_login));

		} else {
			txtFBLogin
					.setText(getString(R.string.settings_activity_txt_facebook_logout));

			strName = preferences.getString(
					getString(R.string.shared_facebook_name), "");

			if (strName.equalsIgnoreCase(""))
				fbLogin.login();
			else {
				txtFBName.setVisibility(View.VISIBLE);
				txtFBName.setText(getString(R.string.loggedinas) + " "
						+ strName);
			}

		}

		strName = preferences.getString(
				getString(R.string.shared_twitter_name), "");

		// The logout label and name are shown only when a name is stored and an access token
		// exists. A stored name with no token leaves both Twitter views as the layout defines
		// them.
		if (strName == null || strName.equalsIgnoreCase("")) {
			txtTwitterLogin
					.setText(getString(R.string.settings_activity_txt_twitter_login));
			txtTwitterName.setText("");
			txtTwitterName.setVisibility(View.GONE);
		} else {
			if (twitterApp.hasAccessToken()) {
				txtTwitterLogin
						.setText(getString(R.string.settings_activity_txt_twitter_logout));
				txtTwitterName.setText(getString(R.string.loggedinas) + " "
						+ strName);
				txtTwitterName.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Drops only the auth registration; the logout listener stays registered.
	 */
	public void callRemoveListenerFromFB() {
		SessionEvents.removeAuthListener(sampleAuthListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, not only when the activity is first created.
		setTotalMsg();
	}

	@Override
	public void onClick(View v) {
		// The superclass handler runs first, so any click handling in BaseActivity also applies to
		// these views.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.settings_activity_ll_facebook_login:
			// The label text acts as the login state. After setFacbookUserNameText(…, true) it
			// reads as the logout string, so the next tap logs out.
			if (txtFBLogin
					.getText()
					.toString()
					.equalsIgnoreCase(
							getString(R.string.settings_activity_txt_facebook_logout))) {
				logout();
			} else {
				// Added just before login so onAuthSucceed or onAuthFail reaches this activity;
				// both callbacks remove it again.
				SessionEvents.addAuthListener(sampleAuthListener);
				fbLogin.login();
			}
			break;

		case R.id.settings_activity_ll_twitter_login:
			// Both checks must pass to log out. A logout label without an access token starts a
			// new authorization instead.
			if (txtTwitterLogin
					.getText()
					.toString()
					.equalsIgnoreCase(
							getString(R.string.settings_activity_txt_twitter_logout))
					&& twitterApp.hasAccessToken())
				twitterlogout();
			else
				twitterApp.authorize(this);
			break;

		case R.id.settings_activity_btn_save:
			if (WebService.isNetworkAvailable(this)) {
				// Sends the current five toggle flags plus newMessage to the server.
				new EditSettingsTask(this).execute();
			} else {
				Util.errorDialog(this, getString(R.string.error_internet));
			}
			break;
		}

	}

	public void logout() {
		// Notifying logout listeners first lets SampleAuthListener show the wait dialog before the
		// request starts.
		SessionEvents.onLogoutBegin();
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
		asyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
	}

	/*
	 * The Callback for notifying the application when log out starts and
	 * finishes.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread,
			// not the background thread
			mHandler.post(new Runnable() {
				public void run() {
					// Fires onLogoutFinish, which clears the stored session and closes the wait
					// dialog, before the labels are reset.
					SessionEvents.onLogoutFinish();
					setFacbookUserNameText("", "", false);
				}
			});
		}
	}

	/**
	 * Touches views, so callers on background threads post it through mHandler. It always writes
	 * the name and id to preferences, and on logout writes empty strings. initializeData treats an
	 * empty stored name as "no name yet".
	 */
	public void setFacbookUserNameText(final String name, String id,
			boolean isLogin) {
		if (isLogin) {
			txtFBName.setVisibility(View.VISIBLE);
			txtFBName
					.setText(getString(R.string.loggedinas) + " " + name);
			txtFBLogin
					.setText(getString(R.string.settings_activity_txt_facebook_logout));
			// Reports the link only if the server already recorded Facebook as linked.
			if (isFacebookLogin)
				updateSocialStatus("1", "f");

		} else {
			txtFBName.setText("");
			txtFBName.setVisibility(View.GONE);
			txtFBLogin
					.setText(getString(R.string.settings_activity_txt_facebook_login));
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getString(R.string.shared_facebook_name), name);
		editor.putString(getString(R.string.shared_facebook_user_id), id);
		editor.commit();

	}

	/*
	 * Callback for the facebook user data request
	 */
	public class SampleRequestListener extends BaseRequestListener {
		/**
		 * Runs on the Facebook runner's background thread. Every view change is therefore posted
		 * to mHandler, except the logout call for an empty name.
		 */
		public void onComplete(final String response, final Object state) {
			try {
				Log.v("Facebook Response", "" + response);

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.has("error")) {
					JSONObject jsonError = jsonObject.getJSONObject("error");
					int error_code = jsonError.getInt("code");

					// For error code 190 the stored name and id are cleared and the login label is
					// shown again. Any other error code is only logged.
					if (error_code == 190) {
						mHandler.post(new Runnable() {
							public void run() {
								setFacbookUserNameText("", "", false);
							}
						});
					}
					Log.v(TAG, "error code : " + error_code);
					Log.v(TAG, "error : " + jsonError.toString(2));

				} else {

					final String id = jsonObject.getString("id");
					final String name = jsonObject.getString("name");

					// A response with an empty name triggers a logout instead of a label update.
					if (name.equalsIgnoreCase(""))
						logout();

					// The profile link is stored so updateSocialStatus can send it with status "1"
					// and type "f".
					if (jsonObject.has("link")) {
						String link = jsonObject.getString("link");
						if (link.length() != 0) {
							SharedPreferences preferences = context
									.getSharedPreferences(
											context.getString(R.string.app_name),
											MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putString(
									context.getString(R.string.shared_facebook_link),
									link);
							editor.commit();
						}
					}
					mHandler.post(new Runnable() {
						public void run() {
							if (!name.equalsIgnoreCase(""))
								setFacbookUserNameText(name, id, true);
						}
					});
				}

				// Closes a dialog left open by an earlier step; it is skipped when none is
				// showing.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

			} catch (Exception e) {
				// A parse failure is only printed, so the name view keeps the "Please wait..."
				// text set by requestUserData.
				e.printStackTrace();
			}

		}
	}

	/*
	 * Events for login (succeed,fail) and log out from facebook
	 */
	private class SampleAuthListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		/**
		 * The session is saved before the user data request so a later onCreate can restore it.
		 * The listener removes itself, and onClick adds it again on the next login.
		 */
		public void onAuthSucceed() {
			SessionStore.save(mFacebook, SettingsActivity.this);
			requestUserData(fbLogin.getAsyncRunner());
			SessionEvents.removeAuthListener(sampleAuthListener);
		}

		public void onAuthFail(String error) {
			SessionEvents.removeAuthListener(sampleAuthListener);
		}

		@Override
		public void onLogoutBeginApp() {}

		public void onLogoutBegin() {
			// Skipped while the activity is finishing, since a dialog cannot be shown for it then.
			// The dialog is indeterminate and can be cancelled.
			if (!((Activity) context).isFinishing())
				dialogLogout = ProgressDialog.show(context, "", context.getString(R.string.extras_wait), true, true);
		}

		public void onLogoutFinish() {
			// Clears the saved session, so SessionStore.restore in the next onCreate finds no
			// login.
			SessionStore.clear(context);

			if (!((Activity) context).isFinishing())
				if (dialogLogout != null) {
					dialogLogout.dismiss();
					dialogLogout.cancel();
				}

			Toast.makeText(context, "Logout Successfully", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onLogoutFinishApp() {
			// Clears the stored session only; unlike onLogoutFinish it shows no toast and closes
			// no dialog.
			SessionStore.clear(context);
		}
	}

	/*
	 * Request user data to show the user name.
	 */
	private void requestUserData(AsyncFacebookRunner mAsyncRunner) {

		// Placeholder that SampleRequestListener replaces once the "me" request returns a name.
		txtFBName.setText("Please wait...");
		mAsyncRunner.request("me", new SampleRequestListener());
	}

	/**
	 * Callback method for twitter authorization
	 */
	private TwitterApp.TwDialogListener twitterListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onError(String value) {

		}

		@Override
		public void onComplete(String value) {
			// Runs only on success; onError does nothing, so a failed authorization leaves the
			// labels as they were.
			new AccessTwitter(SettingsActivity.this).execute();
		}
	};

	/**
	 * Fetches the authorized Twitter account off the main thread and stores its profile link and
	 * name.
	 */
	public class AccessTwitter extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private Context context;

		public AccessTwitter(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (context != null) {
				progressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.extras_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Twitter twitter = twitterApp.getmTwitter();

				// A network call to the Twitter API, which is why this runs in doInBackground.
				User user = twitter.verifyCredentials();

				SharedPreferences preferences = context
						.getSharedPreferences(
								context.getString(R.string.app_name),
								MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// The profile link string is formatted with the account's screen name and later
				// sent by updateSocialStatus with type "t".
				editor.putString(
						context.getString(R.string.shared_twitter_link),
						context.getString(R.string.twitter_profile_link,
								user.getScreenName()));
				editor.commit();

				// Safe to call from this background thread because the view changes inside it are
				// posted to mHandler.
				setTwitterUserNameText(user.getName(), true);

			} catch (Exception e) {
				e.printStackTrace();

				// Toasts must be shown on the main thread, so the error message is posted through
				// handler.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * This method called to execute twitter logout methods
	 */
	public void twitterlogout() {
		// Clears the token first, so the hasAccessToken checks in onClick and initializeData then
		// take the login path.
		twitterApp.resetAccessToken();
		setTwitterUserNameText("", false);
	}

	/**
	 * Change text from logout to login for twitter and set username
	 * 
	 * @param strName
	 * @param isLogin
	 */
	public void setTwitterUserNameText(final String strName,
			final boolean isLogin) {

		// Views may be changed only on the main thread, and this method is reached from
		// AccessTwitter's background thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// The label text is overwritten by both branches below, so the final text is the
				// login or logout string.
				txtTwitterLogin.setText(getString(R.string.loggedinas) + " "
						+ strName);

				if (isLogin) {

					txtTwitterName.setVisibility(View.VISIBLE);
					txtTwitterName.setText(getString(R.string.loggedinas)
							+ " " + strName);

					txtTwitterLogin
					.setText(getString(R.string.settings_activity_txt_twitter_logout));
					// As on the Facebook side, the link is reported only when the server lists
					// Twitter as linked.
					if (isTwitterLogin)
						updateSocialStatus("1", "t");

				} else {
					txtTwitterName.setText("");
					txtTwitterName.setVisibility(View.GONE);
					txtTwitterLogin
					.setText(getString(R.string.settings_activity_txt_twitter_login));
				}
			}
		});
		// Runs at once on the caller's thread, before the posted Runnable. A logout stores an
		// empty name, which initializeData reads as logged out.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getString(R.string.shared_twitter_name), strName);
		editor.commit();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle maps to one flag field: checked gives "1", unchecked gives "0".
		switch (buttonView.getId()) {

		case R.id.settings_activity_tb_winks_similar_mine:
			if (isChecked)
				winkSimilar = "1";
			else
				winkSimilar = "0";

			break;

		case R.id.settings_activity_tb_winks_around_recent_location:
			if (isChecked)
				winkLocation = "1";
			else
				winkLocation = "0";
			break;

		case R.id.settings_activity_tb_user_checking_me:
			if (isChecked)
				userCheckMe = "1";
			else
				userCheckMe = "0";
			break;

		case R.id.settings_activity_tb_user_around_me:
			if (isChecked)
				userAroundMe = "1";
			else
				userAroundMe = "0";
			break;

		case R.id.settings_activity_tb_new_friend_requests:
			if (isChecked)
				newFrndRequest = "1";
			else
				newFrndRequest = "0";
			break;
		}
	}

	/**
	 * Loads the saved settings from the server and applies them to the toggles and social flags.
	 */
	private class ViewSettingsTask extends
			AsyncTask<Void, Void, MySettingsModel> {

		private ProgressDialog mProgressDialog;
		private Context context;
		private WSViewSettings wsViewSettings;

		public ViewSettingsTask(Context context) {
			this.context = context;
			this.wsViewSettings = new WSViewSettings(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (context != null)
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));
		}

		@Override
		protected MySettingsModel doInBackground(Void... params) {
			// Runs the request off the main thread; the error code is read afterwards in
			// onPostExecute.
			return wsViewSettings.executeService();
		}

		@Override
		protected void onPostExecute(MySettingsModel result) {
			super.onPostExecute(result);

			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// Only "200" applies the settings. "103" closes the dialog without an error dialog,
			// and any other code shows the service's error message.
			if (wsViewSettings.getErrorCode().equals("200")) {
				setUserSettings(result);
			} else if (!wsViewSettings.getErrorCode().equals("103"))
				Util.errorDialog(context, wsViewSettings.getErrorMessage());
		}
	}

	/**
	 * Set user settings
	 * 
	 * @param settings
	 */
	private void setUserSettings(MySettingsModel settings) {
		// The string "null" is treated like a missing value, so that toggle keeps its state.
		// setChecked fires onCheckedChanged when the state changes, so loading "1" here also sets
		// the matching flag field to "1".
		if (settings.getWinkSimilar() != null
				&& !settings.getWinkSimilar().equals("null")) {
			if (settings.getWinkSimilar().equals("1"))
				tbWinksSimilarMine.setChecked(true);
			else
				tbWinksSimilarMine.setChecked(false);
		}

		if (settings.getWinkAroundMe() != null
				&& !settings.getWinkAroundMe().equals("null")) {
			if (settings.getWinkAroundMe().equals("1"))
				tbWinksAroundLocation.setChecked(true);
			else
				tbWinksAroundLocation.setChecked(false);
		}

		if (settings.getUserCheckMe() != null
				&& !settings.getUserCheckMe().equals("null")) {
			if (settings.getUserCheckMe().equals("1"))
				tbUsersChecking.setChecked(true);
			else
				tbUsersChecking.setChecked(false);
		}

		if (settings.getUserAroundMe() != null
				&& !settings.getUserAroundMe().equals("null")) {
			if (settings.getUserAroundMe().equals("1"))
				tbUsersAround.setChecked(true);
			else
				tbUsersAround.setChecked(false);
		}

		if (settings.getNewFriendRequest() != null
				&& !settings.getNewFriendRequest().equals("null")) {
			if (settings.getNewFriendRequest().equals("1"))
				tbNewFriendRequests.setChecked(true);
			else
				tbNewFriendRequests.setChecked(false);
		}

		// Applied the same way but stored in fields instead of toggles; these decide whether later
		// logins call updateSocialStatus.
		if (settings.getTwitterStatus() != null
				&& !settings.getTwitterStatus().equals("null")) {
			if (settings.getTwitterStatus().equals("1"))
				isTwitterLogin = true;
			else
				isTwitterLogin = false;
		}

		if (settings.getFbStatus() != null
				&& !settings.getFbStatus().equals("null")) {
			if (settings.getFbStatus().equals("1"))
				isFacebookLogin = true;
			else
				isFacebookLogin = false;
		}
	}

	/**
	 * Saves the current flag fields to the server when Save is pressed.
	 */
	private class EditSettingsTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mProgressDialog;
		private Context context;
		private WSEditSettings wsEditSettings;

		public EditSettingsTask(Context context) {
			this.context = context;
			this.wsEditSettings = new WSEditSettings(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (context != null)
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {
			wsEditSettings.executeService(winkSimilar, winkLocation,
					userCheckMe, userAroundMe, newMessage, newFrndRequest);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// Anything other than "200" shows the service's error message.
			if (!wsEditSettings.getErrorCode().equals("200")) {
				Util.errorDialog(context, wsEditSettings.getErrorMessage());
			}
		}
	}

	/**
	 * Reports a social account's link status to the server; type is "t" for Twitter or "f" for
	 * Facebook, as passed by updateSocialStatus.
	 */
	private class SocialSettingsTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mProgressDialog;
		private Context context;
		private WSSocialDetails wsSocialDetails;
		private String status, type, link;

		public SocialSettingsTask(Context context, String status, String type,
				String link) {
			this.context = context;
			this.status = status;
			this.type = type;
			this.link = link;
			this.wsSocialDetails = new WSSocialDetails(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// This dialog can be cancelled, unlike those of the other two tasks.
			if (context != null)
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait), true, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			wsSocialDetails.executeService(status, type, link);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			if (!wsSocialDetails.getErrorCode().equals("200")) {
				Util.errorDialog(context, wsSocialDetails.getErrorMessage());
			}
		}
	}

	/**
	 * Picks the stored link by type, for example ("1", "f") sends the saved Facebook profile link.
	 * A status of "0" always sends an empty link.
	 */
	private void updateSocialStatus(String status, String type) {
		if (WebService.isNetworkAvailable(this)) {
			SharedPreferences preferences = context.getSharedPreferences(
					context.getString(R.string.app_name), MODE_PRIVATE);
			String link = "";
			if (type.equals("t"))
				link = preferences.getString(
						context.getString(R.string.shared_twitter_link), "");
			else
				link = preferences.getString(
						context.getString(R.string.shared_facebook_link), "");
			if (status.equals("0"))
				link = "";
			new SocialSettingsTask(this, status, type, link).execute();
		} else {
			Util.errorDialog(this, getString(R.string.error_internet));
		}
	}

	@Override
	public void onBackPressed() {
		// Back shows the quit prompt from Util instead of closing the screen directly.
		Util.displayQuitAlert(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The auth and logout listeners are removed so SessionEvents no longer calls back into this
		// destroyed activity.
		SessionEvents.removeAuthListener(sampleAuthListener);
		SessionEvents.removeLogoutListener(sampleAuthListener);

	}

}
