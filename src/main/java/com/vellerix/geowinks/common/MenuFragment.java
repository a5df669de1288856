/*
 * Side menu fragment that shows the saved user name, profile picture and unread message count. It
 * routes each button to its screen. Most navigation buttons finish the hosting activity before
 * starting the next one. Contact-us opens an email instead of a screen. Logout runs LogoutTask,
 * which calls the server. If the server returns "200", it clears the Facebook session and Twitter
 * token, calls GeowinksApplication.removeListener, and returns to a cleared LoginActivity. The
 * name and picture come from the same preferences file that GeowinksApplication uses.
 */
package com.vellerix.geowinks.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.FBLogin;
import com.facebook.android.SessionStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.ContactsActivity;
import com.vellerix.geowinks.HelpActivity;
import com.vellerix.geowinks.LoginActivity;
import com.vellerix.geowinks.MyProfileActivity;
import com.vellerix.geowinks.MyWinksListActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.RecentChatActivity;
import com.vellerix.geowinks.SettingsActivity;
import com.vellerix.geowinks.SuggestActivity;
import com.vellerix.geowinks.twitter.TwitterApp;
import com.vellerix.geowinks.util.Constants;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSLogout;
import com.vellerix.geowinks.webservice.WebService;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private TextView txtProfileName;

	private Button btnCount;

	private ImageView imgProfilePic;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Rounded with radius 70 and no caching, unlike the application's shared image options.
	 */
	private DisplayImageOptions options;

	private GeowinksApplication geowinksApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_fragment, null);

		Button btnWinks = (Button) view
				.findViewById(R.id.menu_fragment_btn_winks);
		btnWinks.setOnClickListener(this);

		Button btnContacts = (Button) view
				.findViewById(R.id.menu_fragment_btn_contacts);
		btnContacts.setOnClickListener(this);

		Button btnProfile = (Button) view
				.findViewById(R.id.menu_fragment_btn_profile);
		btnProfile.setOnClickListener(this);

		Button btnSettings = (Button) view
				.findViewById(R.id.menu_fragment_btn_settings);
		btnSettings.setOnClickListener(this);

		Button btnSuggest = (Button) view
				.findViewById(R.id.menu_fragment_btn_suggest);
		btnSuggest.setOnClickListener(this);

		Button btnLogout = (Button) view
				.findViewById(R.id.menu_fragment_btn_logout);
		btnLogout.setOnClickListener(this);

		Button btnRecentChat = (Button) view
				.findViewById(R.id.menu_fragment_btn_recent_chat);
		btnRecentChat.setOnClickListener(this);

		Button btnHelp = (Button) view
				.findViewById(R.id.menu_fragment_btn_help);
		btnHelp.setOnClickListener(this);

		Button txtConatctUs = (Button) view
				.findViewById(R.id.menu_fragment_btn_contact_us);
		txtConatctUs.setOnClickListener(this);

		txtProfileName = (TextView) view
				.findViewById(R.id.menu_fragment_txt_profile_name);

		imgProfilePic = (ImageView) view
				.findViewById(R.id.menu_fragment_iv_profile_img);

		btnCount = (Button) view.findViewById(R.id.menu_fragment_btn_msg_count);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.option_menu_user_profile_background_image)
				.showImageForEmptyUri(R.drawable.option_menu_user_profile_background_image)
				.displayer(new RoundedBitmapDisplayer(70)).build();

		// Must be assigned before setProfileInfo and setTotalMsg, because setTotalMsg reads the
		// unread count through it.
		geowinksApplication = (GeowinksApplication) getActivity()
				.getApplicationContext();
		setProfileInfo();
		setTotalMsg();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Stays null for contact-us, logout and unknown ids, so only navigation buttons start an
		// activity below.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.menu_fragment_btn_winks:
			intent = new Intent(getActivity(), MyWinksListActivity.class);
			getActivity().finish();
			break;
		case R.id.menu_fragment_btn_contacts:
			intent = new Intent(getActivity(), ContactsActivity.class);
			getActivity().finish();
			break;
		case R.id.menu_fragment_btn_recent_chat:
			intent = new Intent(getActivity(), RecentChatActivity.class);
			getActivity().finish();
			break;
		case R.id.menu_fragment_btn_profile:
			intent = new Intent(getActivity(), MyProfileActivity.class);
			getActivity().finish();
			break;
		case R.id.menu_fragment_btn_settings:
			intent = new Intent(getActivity(), SettingsActivity.class);
			getActivity().finish();
			break;
		case R.id.menu_fragment_btn_suggest:
			intent = new Intent(getActivity(), SuggestActivity.class);
			getActivity().finish();
			break;
		// Help does not finish the current activity, so going back returns to it.
		case R.id.menu_fragment_btn_help:
			intent = new Intent(getActivity(), HelpActivity.class);
			break;
		case R.id.menu_fragment_btn_contact_us:
			// Opens an email with an empty address argument and a subject built from the saved
			// user name.
			Util.sendEmail(getActivity(), "", getActivity().getString(R.string.contact_us_subject, geowinksApplication.getUserName()));
			break;

		case R.id.menu_fragment_btn_logout:
			// Without a network, an error dialog is shown and the server is never called.
			if (WebService.isNetworkAvailable(getActivity()))
				new LogoutTask(getActivity()).execute();
			else
				Util.errorDialog(getActivity(),
						getString(R.string.error_internet));
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Log out class
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mProgressDialog;

		private Context context;

		private WSLogout wsLogout;

		private FBLogin fbLogin;

		public LogoutTask(Context context) {
			this.context = context;
			wsLogout = new WSLogout(context);
			fbLogin = new FBLogin(getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				// The dialog is created only when a context was given, which is why onPostExecute
				// checks it for null.
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			wsLogout.executeService();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Only the code "200" counts as success; any other code shows the server's error
			// message and leaves the user signed in.
			if (wsLogout.getErrorCode().equals("200")) {
				if (fbLogin.chekAlreadyLogin()) {
					fbLogin.logoutFromApp(getActivity());
					SessionStore.clear(getActivity());
				}
				TwitterApp twitterApp = new TwitterApp(
						(Activity) context, Constants.TWITTER_KEY,
						Constants.TWITTER_KEY);

				if (twitterApp.hasAccessToken()) {
					twitterApp.resetAccessToken();
				}

				// Detaches the chat listener, disconnects the chat connection and stops location
				// updates held by the application.
				geowinksApplication.removeListener();

				final Intent intent = new Intent(getActivity(),
						LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in
				// the back stack before it is shown.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			} else {
				Util.errorDialog(context, wsLogout.getErrorMessage());
			}
		}
	}

	public void setProfileInfo() {
		// Reads the preferences file named after the app; missing keys give an empty name and an
		// empty picture URI, which shows the empty-URI image.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getActivity().getString(R.string.app_name),
				Context.MODE_PRIVATE);
		txtProfileName
				.setText(preferences.getString(
						getActivity().getString(R.string.key_user_name), ""));
		imageLoader.displayImage(
				preferences.getString(
						getActivity().getString(R.string.key_profile_pic), ""),
				imgProfilePic, options);
	}

	public void setTotalMsg() {
		int count = geowinksApplication.getTotalUnreadMsgCount();
		// A count of 0 hides the badge; a count such as 3 shows the text "3".
		if (count == 0) {
			btnCount.setVisibility(View.GONE);
		} else {
			btnCount.setVisibility(View.VISIBLE);
			btnCount.setText(String.valueOf(count));
		}

	}

}
