/*
 * Drives the sign-in screen: credential login, Facebook and Twitter sign-in, and a forgot-password
 * dialog, each ending in a background web-service call. onClick starts a LoginTask directly, or
 * the flow reaches one through callMyProfileFromFB or through the Twitter listener and
 * AccessTwitter. A successful login then runs MyProfileTask, which opens the next screen. The
 * tasks share activity fields: mProgressDialog is opened by LoginTask and closed by whichever task
 * ends the flow, and the social profile fields are filled before LoginTask reads them for signup.
 * Push extras captured at creation or in onNewIntent pick the destination screen.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FBLogin;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.database.DBHelper;
import com.vellerix.geowinks.twitter.TwitterApp;
import com.vellerix.geowinks.util.Constants;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSForgotPassword;
import com.vellerix.geowinks.webservice.WSLogin;
import com.vellerix.geowinks.webservice.WSViewProfile;
import com.vellerix.geowinks.webservice.WebService;

import twitter4j.Twitter;
import twitter4j.User;

/**
 * @description This Activity is used to perform login of existing user of geowinks.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText edtUserName;
	private EditText edtPassWord;
	private TextView txtForgotPwd;

	/**
	 * Credentials read from the text fields for the "N" login; the Facebook and Twitter flows
	 * overwrite userName with the account's name.
	 */
	private String userName;
	private String password;
	private FBLogin facebookLogin;
	private TwitterApp twitterApp;
	private Handler handler = new Handler();
	/**
	 * Social account id and profile data, set by AccessTwitter or callMyProfileFromFB and
	 * forwarded to SignupActivity when LoginTask receives code "107".
	 */
	private String userId;
	private String pictureUrl;
	private String description;
	private String aboutMe;
	private String gender;
	private String email;
	/**
	 * Shared by LoginTask, which shows it, and MyProfileTask, which dismisses it once the profile
	 * loads, so one spinner spans both service calls.
	 */
	private ProgressDialog mProgressDialog;
	private GeowinksApplication geowinksApplication;
	private DBHelper dbHelper;
	/**
	 * Chooses the screen MyProfileTask opens after login: 1 a user profile, 2 contacts, 0 (the
	 * default) the map screen.
	 */
	private int pushNotification = 0;
	/**
	 * Id and name of the user whose profile is opened when pushNotification is 1.
	 */
	private String secretWinkUserId;
	private String secretWinkUserName;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initCompo();
	}

	/**
	 * @description Initialize all the components.
	 */
	private void initCompo() {

		edtUserName = (EditText) findViewById(R.id.login_activity_edt_username);
		edtPassWord = (EditText) findViewById(R.id.login_activity_edt_password);
		txtForgotPwd = (TextView) findViewById(R.id.login_activity_txt_forgot_pwd);
		// No other view gets this listener in this code, so the other ids handled in onClick
		// depend on clicks routed from elsewhere.
		txtForgotPwd.setOnClickListener(this);

		twitterApp = new TwitterApp(this, Constants.TWITTER_KEY,
				Constants.TWITTER_SECRET_KEY);
		// The listener has to be in place before authorize is called from onClick, or a completed
		// authorization would not start AccessTwitter.
		twitterApp.setListener(twitterListener);

		geowinksApplication = (GeowinksApplication) getApplicationContext();

		// Extras are read only when present; otherwise pushNotification keeps 0 and the map screen
		// is the destination.
		if (getIntent().getExtras() != null) {
			pushNotification = getIntent().getIntExtra("push_notification", 0);
			secretWinkUserId = getIntent().getStringExtra("user_id");
			secretWinkUserName = getIntent().getStringExtra("user_name");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// facebookLogin stays null unless the Facebook button was pressed, hence the check.
		if (facebookLogin != null)
			facebookLogin.removeListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new launch intent replaces all three push values, so an intent without
		// push_notification resets the destination to 0.
		pushNotification = intent.getIntExtra("push_notification", 0);
		secretWinkUserId = intent.getStringExtra("user_id");
		secretWinkUserName = intent.getStringExtra("user_name");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_activity_btn_signup:
			// Starting SignupActivity for sign up purpose
			Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
			startActivity(intent);
			break;
		case R.id.login_activity_btn_login:
			// perform Valid Credentials
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (WebService.isNetworkAvailable(LoginActivity.this)) {
				// Both values are trimmed, so input of only spaces counts as blank in the check
				// below, and outer spaces of a password are never sent.
				userName = edtUserName.getText().toString().trim();
				password = edtPassWord.getText().toString().trim();
				if (userName.length() == 0 || password.length() == 0) {
					// If username or password is left blank, display
					// error message
					Util.errorDialog(LoginActivity.this,
							getString(R.string.login_validation_msg));
				} else {
					// A plain login passes "N" and an empty user id; the social flows pass "F" or
					// "T" together with the account id.
					if (WebService.isNetworkAvailable(LoginActivity.this)) {
						// call login userwebservice
						new LoginTask(LoginActivity.this, userName, password,
								"N", "").execute();
					} else {
						Util.errorDialog(LoginActivity.this,
								getString(R.string.error_internet));
					}
				}
			} else {
				Util.errorDialog(LoginActivity.this,
						getString(R.string.error_internet));
			}
			break;

		case R.id.login_activity_txt_forgot_pwd:
			// open forgot password dialog
			openForgotPasswordDialog(LoginActivity.this);
			break;
		case R.id.login_activity_btn_facebook:
			// A fresh FBLogin per click, kept in the field so onDestroy can remove its listeners.
			facebookLogin = new FBLogin(this);
			facebookLogin.login();
			break;

		case R.id.login_activity_btn_twitter:
			// The result arrives through twitterListener, registered in initCompo.
			twitterApp.authorize(this);
			break;
		case R.id.login_activity_btn_how_works:
			// open How It Works screen
			Intent intentHelp = new Intent(LoginActivity.this,
					HelpActivity.class);
			startActivity(intentHelp);
			break;
		}
	}

	/*
	 * Description :Open Forgot Password Dialog
	 */
	public void openForgotPasswordDialog(final Context context) {
		final Dialog dialogView = new Dialog(context, R.style.ShareDialog);
		// requestFeature has to run before setContentView; Android rejects window features
		// requested after content is added.
		dialogView.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.forgot_password);
		dialogView.setCancelable(true);

		Button btnOk = (Button) dialogView
				.findViewById(R.id.forgot_password_btn_ok);
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.forgot_password_btn_cancel);
		final EditText edEmail = (EditText) dialogView
				.findViewById(R.id.forgot_password_ed_email);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String emailId = edEmail.getText().toString().trim();
				if (WebService.isNetworkAvailable(context)) {
					if (emailId.length() != 0) {
						new ForgotPasswordTask(context, emailId).execute();
					} else {
						Util
								.errorDialog(context,
										getString(R.string.signup_info_validation_msg));
					}
				} else {
					Util.errorDialog(context, getString(R.string.error_internet));
				}
				// The dialog closes on every Ok press, including after a validation or network
				// error, so the user reopens it to retry.
				dialogView.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		dialogView.show();
	}

	/**
	 * @description : AsyncTask for Login user.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void> {

		/**
		 * These fields shadow the activity's userName, password and userId, so the task uses the
		 * constructor values, while pictureUrl, description, email, gender and aboutMe are still
		 * read from the activity.
		 */
		private Context context;
		private WSLogin wsLogin;
		private String userName;
		private String password;
		private String loginFrom;
		private String userId;

		/*
		 * @description Instantiate Context Parameter.
		 */
		public LoginTask(Context context, String userName, String password,
				String loginFrom, String userId) {
			this.context = context;
			this.userName = userName;
			this.password = password;
			this.loginFrom = loginFrom;
			this.userId = userId;
			wsLogin = new WSLogin(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				// Stored in the activity field rather than the task so MyProfileTask can close it
				// after the profile call.
				mProgressDialog = ProgressDialog
						.show(context, "", context
								.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on the background thread; the outcome is read afterwards from getErrorCode in
			// onPostExecute on the main thread.
			wsLogin.executeService(userName, password, loginFrom, userId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Branches on the service code: "200" keeps the spinner and continues with
			// MyProfileTask; "107" with loginFrom "T" or "F" hands the social data to
			// SignupActivity; "105" shows the multiple-login message; any other code shows the
			// service's own error text.
			if (wsLogin.getErrorCode().equals("200")) {
				SharedPreferences preferences = context
						.getSharedPreferences(context
								.getString(R.string.app_name),
								Context.MODE_PRIVATE);
				// Jabber id saved in the preferences named after the app, empty when absent, is
				// handed to the chat database before the profile is fetched.
				String jabberId = preferences
						.getString(
								LoginActivity.this
										.getString(R.string.key_jabber_id), "");
				dbHelper = geowinksApplication.getDbHelper();
				dbHelper.loginUserChatMsg(jabberId);
				if (WebService.isNetworkAvailable(LoginActivity.this)) {
					// call MyProfileTask to get user data
					new MyProfileTask(context).execute();
				} else {
					Util.errorDialog(LoginActivity.this,
							getString(R.string.error_internet));
				}
			} else if (loginFrom.equals("T")
					&& wsLogin.getErrorCode().equals("107")) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Intent intent = new Intent(context, SignupActivity.class);
				intent.putExtra("userid", userId);
				intent.putExtra("username", userName);
				// String.valueOf turns a null picture URL into the text "null" here, whereas the
				// Facebook branch passes pictureUrl unchanged.
				intent.putExtra("pictureurl", String.valueOf(pictureUrl));
				intent.putExtra("description", description);
				intent.putExtra("loginfrom", "T");
				// The Twitter branch finishes this activity before opening signup; the Facebook
				// branch leaves it on the back stack.
				finish();
				context.startActivity(intent);

			} else if (loginFrom.equals("F")
					&& wsLogin.getErrorCode().equals("107")) {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Intent intent = new Intent(context, SignupActivity.class);
				intent.putExtra("username", userName);
				intent.putExtra("pictureurl", pictureUrl);
				intent.putExtra("email", email);
				intent.putExtra("gender", gender);
				// Facebook's aboutMe fills the same description extra that the Twitter branch
				// fills from the profile description.
				intent.putExtra("description", aboutMe);
				intent.putExtra("userid", userId);
				intent.putExtra("loginfrom", "F");
				context.startActivity(intent);
			} else if (wsLogin.getErrorCode().equals("105")) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Util.errorDialog(context,
						getString(R.string.login_multiple_not_allowed));
			} else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Util.errorDialog(context, wsLogin.getErrorMessage());
			}
		}
	}

	/**
	 * @description this method is used to get call after returning from
	 *              Facebook.
	 */
	public void callMyProfileFromFB(Context context, String username,
			String userId, String email, String link, String gender,
			String pictureUrl, String aboutme) {
		// The profile is stored in activity fields before the task starts, because LoginTask reads
		// them only when the server answers "107" and signup is opened; this flow sends an empty
		// password.
		this.userId = userId;
		this.userName = username;
		this.pictureUrl = pictureUrl;
		this.email = email;
		this.gender = gender;
		this.aboutMe = aboutme;
		new LoginTask(context, username, "", "F", userId).execute();
	}

	/**
	 * @desciprtion listener for twitter authorization.
	 */
	private TwitterApp.TwDialogListener twitterListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			// Fetching the Twitter profile is a network call, so it is handed to AccessTwitter
			// rather than run in the callback.
			new AccessTwitter(LoginActivity.this).execute();

		}

		@Override
		public void onError(String value) {
		}
	};

	public class AccessTwitter extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private Context context;
		/**
		 * Set only when verifyCredentials succeeds; onPostExecute starts the login only then.
		 */
		private boolean verified;

		public AccessTwitter(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				progressDialog = ProgressDialog.show(context, "", context
						.getString(R.string.extras_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// verifyCredentials is a network call, hence its place in doInBackground; it fills
				// the activity fields userId, userName, pictureUrl and description that LoginTask
				// later reads.
				Twitter twitter = twitterApp.getmTwitter();
				User user = twitter.verifyCredentials();
				userId = String.valueOf(user.getId());
				userName = user.getScreenName();
				pictureUrl = String.valueOf(user.getProfileImageURL());
				description = user.getDescription();
				verified = true;
			} catch (Exception e) {
				e.printStackTrace();
				// A Toast has to be shown on the main thread, so the failure message is posted
				// through the activity's handler, created with the activity.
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
			// The wait dialog closes whether or not verification worked, before any login is
			// started.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			/** call LoginTask to perform login with userName and userId, once they are read */
			if (verified)
				new LoginTask(LoginActivity.this, userName, password, "T", userId)
						.execute();
		}
	}

	/**
	 * @description : this task is used to get logged in user details like email
	 *              address,userid etc.
	 */
	private class MyProfileTask extends AsyncTask<Void, Void, Void> {

		private WSViewProfile wsViewProfile;
		private Context context;

		public MyProfileTask(Context context) {
			this.context = context;
			wsViewProfile = new WSViewProfile(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The profile call and the chat connection run in that order on the background thread,
			// and the chat connection is made whatever the profile result.
			wsViewProfile.executeService();
			Util.chatConnection(LoginActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Both fields are cleared whatever the outcome, so after a failed profile call the
			// user retypes the credentials.
			edtPassWord.setText("");
			edtUserName.setText("");
			if (wsViewProfile.getErrorCode().equals("200")) {
				// finish runs before the next screen starts, taking the login screen off the back
				// stack.
				finish();
				Intent intent = null;
				// For example, a launch with push_notification 2 opens ContactsActivity, while a
				// launch with no extras leaves 0 and opens FindOnMapActivity.
				if (pushNotification == 1) {
					intent = new Intent(context, ViewUserProfileActivity.class);
					intent.putExtra("user_id", secretWinkUserId);
					intent.putExtra("user_name", secretWinkUserName);
				} else if (pushNotification == 2) {
					intent = new Intent(context, ContactsActivity.class);
				} else if (pushNotification == 0) {
					intent = new Intent(context, FindOnMapActivity.class);
				}

				startActivity(intent);

			} else {
				Util.errorDialog(context, wsViewProfile.getErrorMessage());
			}
		}
	}

	/**
	 * @description : AsyncTask for Forgot password process.
	 */
	private class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {

		private WSForgotPassword wsForgotPassword;
		/**
		 * Trimmed, non-empty address taken from the dialog.
		 */
		private String email;
		private Context context;
		private ProgressDialog mProgress;

		public ForgotPasswordTask(Context context, String email) {
			this.context = context;
			this.email = email;
			wsForgotPassword = new WSForgotPassword(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				mProgress = ProgressDialog.show(context, "", context
						.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			wsForgotPassword.executeService(email);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}

			// Success shows the service's message briefly as a toast; failure shows its error text
			// in a dialog.
			if (wsForgotPassword.getErrorCode().equals("200")) {
				Toast.makeText(context, wsForgotPassword.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				Util
						.errorDialog(context, wsForgotPassword.getErrorMessage());
			}
		}
	}
}
