/*
 * Shows the details of one wink. On each resume it reads the wink id and viewing mode from the
 * launching intent, then loads the wink's description, image, place-and-time text and coordinates
 * in a background task and fills the screen. When the wink belongs to someone else, that load
 * chains into a profile lookup of the poster. The poster's contact status then decides which
 * request, chat and contact buttons appear, and each request button sends an update and reloads
 * the profile. For one's own wink the edit and remove buttons apply instead, and a successful
 * remove also deletes the wink's stored image. The tasks share the progress dialog field and the
 * user fields that the profile load fills in.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.model.MyProfileModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSMywinksDetail;
import com.vellerix.geowinks.webservice.WSRemoveWinks;
import com.vellerix.geowinks.webservice.WSRequestUpdate;
import com.vellerix.geowinks.webservice.WSViewUserProfile;
import com.vellerix.geowinks.webservice.WebService;

public class MyWinkDetailsActivity extends Activity implements View.OnClickListener {
	private ImageView imgUserPic;
	private TextView txtTimeDateCountry;
	private TextView edtWinksDesc;
	public ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Button btnEdit, btnremove, btnChating;
	/**
	 * Both values come from the launch extras in onResume and are passed on unchanged to the edit
	 * and map screens and to the detail and remove services.
	 */
	private String intentWINKID, intentPosed;
	private Intent intent;
	private Tracker mGaTracker;

	private ProgressBar progress;
	private GoogleAnalytics mGaInstance;
	private Button btnAction2, btnAction1, btnChat;
	/**
	 * The poster's user id, taken from the wink detail result; both the profile lookup and the
	 * request update send it.
	 */
	private String viewUserId = "";
	/**
	 * These profile fields start empty so the equals checks in onClick and setProfileData never
	 * run on null before a profile has loaded.
	 */
	private String contactStatus = "";
	private String jabberId = "";
	private String userName = "";
	private String userStatus = "";
	private String profilePic = "";
	/**
	 * Code sent with a request update; an empty value makes RequestUpdateTask send a new contact
	 * request instead of a response.
	 */
	private String reqStatus = "";
	/**
	 * Shared by the detail, request and profile tasks, so a dialog opened by one task can stay up
	 * while a chained task runs and be dismissed by that later task.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * True when the launcher passed IS_WINK_OF_OTHER; it selects which button set is shown and
	 * whether the poster's profile is fetched.
	 */
	private boolean isWinkOfOther = false;
	// For find Place Date
	private String winkPicPath = "";
	private String placeDate = "";
	private String latitude;
	private String longitude;
	private String description = "";
	private RelativeLayout rlChat;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywinks_detail_activity);
		initComponent();
		mGaInstance = GoogleAnalytics.getInstance(this);
		//local tracker 
		mGaTracker = mGaInstance.getTracker(getString(R.string.google_analytic_key));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The extras are read in onResume rather than onCreate, so the details are fetched again
		// each time the screen comes back to the front.
		intent = getIntent();
		if (getIntent() != null) {
			intentWINKID = intent.getStringExtra("INTENT_WINKID").toString();
			intentPosed = intent.getStringExtra("IS_POSTED").toString();
			isWinkOfOther = intent.getBooleanExtra("IS_WINK_OF_OTHER", false);
			// Another user's wink hides the owner's edit and remove buttons and shows the chat
			// row; the owner's view does the reverse.
			if (isWinkOfOther) {
				btnEdit.setVisibility(View.GONE);
				btnremove.setVisibility(View.GONE);
				btnChating.setVisibility(View.GONE);
				rlChat.setVisibility(View.VISIBLE);
			} else {
				btnEdit.setVisibility(View.VISIBLE);
				btnremove.setVisibility(View.VISIBLE);
				btnChating.setVisibility(View.GONE);
				rlChat.setVisibility(View.GONE);
			}
		}
		if (WebService.isNetworkAvailable(MyWinkDetailsActivity.this)) {
			new MyWinkDetailsAsynch().execute();
		} else {
			Util.errorDialog(MyWinkDetailsActivity.this,
					getString(R.string.error_internet));
		}
	}

	private void initComponent() {
		progress = (ProgressBar) findViewById(R.id.progressbar);
		edtWinksDesc = (TextView) findViewById(R.id.mywinks_detail_activity_txt_description);
		imgUserPic = (ImageView) findViewById(R.id.mywinks_detail_activity_img_photo);
		btnEdit = (Button) findViewById(R.id.mywinks_detail_activity_btn_edit);
		btnChating = (Button) findViewById(R.id.mywinks_detail_activity_btn_chating);
		btnremove = (Button) findViewById(R.id.mywinks_detail_activity_btn_remove);
		txtTimeDateCountry = (TextView) findViewById(R.id.mywinks_detail_activity_txt_datetime);
		btnAction2 = (Button) findViewById(R.id.mywinks_detail_activity_btn_action2);
		btnAction1 = (Button) findViewById(R.id.mywinks_detail_activity_btn_action1);
		btnChat = (Button) findViewById(R.id.mywinks_detail_activity_btn_chat);
		rlChat = (RelativeLayout) findViewById(R.id.mywinks_detail_activity_rl_chat);

		// Lets a long description scroll inside its own TextView.
		edtWinksDesc.setMovementMethod(new ScrollingMovementMethod());
		// The no-image drawable shows for an empty URI, for a failed load and while loading;
		// loaded images get corners rounded with radius 5.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).showStubImage(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onClick(View v) {
		Intent chatIntent;
		switch (v.getId()) {
		case R.id.mywinks_detail_activity_img_photo:
			// Before the detail load finishes winkPicPath is still empty, so a tap does nothing.
			if (winkPicPath != null && winkPicPath.length() > 0) {
				Intent imageIntent = new Intent(MyWinkDetailsActivity.this,
						ImageFullScreenActivity.class);
				imageIntent.putExtra("image_url", winkPicPath);
				startActivity(imageIntent);
			}
			break;
		case R.id.mywinks_detail_activity_btn_chating:
			Intent chatingintent = new Intent(this, ChatActivity.class);
			chatingintent.putExtra("friend_user_id", viewUserId);
			chatingintent.putExtra("friend_jabber_id", jabberId);
			// A user status of "A" sends the name "Anonymous" and an empty picture, so the chat
			// screen never receives the real name or picture.
			if (userStatus.equals("A")) {
				chatingintent
						.putExtra("friend_user_name", "Anonymous");
				chatingintent.putExtra("profile_pic", "");
			} else {
				chatingintent.putExtra("friend_user_name", userName);
				chatingintent.putExtra("profile_pic",
						profilePic);
			}
			startActivity(chatingintent);
			break;
		case R.id.mywinks_detail_activity_btn_edit:

			Intent intent = new Intent(MyWinkDetailsActivity.this,
					WinksActivity.class);
			intent.putExtra("WINK_ID", intentWINKID);
			intent.putExtra("posted_wink", intentPosed);
			// These flags start WinksActivity in a fresh task and clear the existing one, and this
			// screen finishes first, so Back does not return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			finish();
			startActivity(intent);

			break;

		case R.id.mywinks_detail_activity_btn_remove:

			// The confirmation cannot be dismissed by Back; only Yes starts the removal.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getString(R.string.winks_remove_msg)).setCancelable(
					false).setPositiveButton(
					getString(R.string.btn_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new WinkRemoveAsynch().execute();
						}
					});
			builder.setNegativeButton(getString(R.string.btn_no),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder
					.create();
			alert.show();

			break;
		case R.id.mywinks_detail_activity_btn_chat:
			chatIntent = new Intent(this, ChatActivity.class);
			chatIntent.putExtra("friend_user_id", viewUserId);
			chatIntent.putExtra("friend_jabber_id", jabberId);
			if (userStatus.equals("A")) {
				chatIntent.putExtra("friend_user_name", "Anonymous");
				chatIntent.putExtra("profile_pic", "");
			} else {
				chatIntent.putExtra("friend_user_name", userName);
				chatIntent.putExtra("profile_pic", profilePic);
			}
			startActivity(chatIntent);
			break;

		case R.id.mywinks_detail_activity_btn_action2:
			// The button's current label, set by setProfileData, is mapped back to a request code:
			// accept gives "a", remove contact "b", delete request "d" and send request "". Any
			// other label keeps the previous reqStatus.
			String strStatus = btnAction2.getText().toString().trim();
			if (strStatus.equals(getString(R.string.view_user_profile_activity_btn_accept_request))) {
				reqStatus = "a";
			} else if (strStatus.equals(getString(R.string.view_user_profile_activity_btn_remove_contact))) {
				reqStatus = "b";
			} else if (strStatus.equals(getString(R.string.view_user_profile_activity_btn_delete_request))) {
				reqStatus = "d";
			} else if (strStatus.equals(getString(R.string.view_user_profile_activity_btn_sent_request))) {
				reqStatus = "";
			}
			if (WebService.isNetworkAvailable(MyWinkDetailsActivity.this)) {
				// Only the accept action is reported to analytics.
				if (reqStatus.equals("a")) {
					mGaTracker.sendEvent("ui_action", "button_press",
							"accept_request_button", null);
				}
				new RequestUpdateTask(MyWinkDetailsActivity.this).execute();
			} else {
				Util.errorDialog(MyWinkDetailsActivity.this,
						getString(R.string.error_internet));
			}

			break;

		case R.id.mywinks_detail_activity_btn_action1:

			String action1Status = btnAction1.getText().toString().trim();
			// Only the deny label sets a code ("r"); any other label leaves reqStatus as an
			// earlier click or load left it.
			if (action1Status.equals(getString(R.string.view_user_profile_activity_btn_deny_request))) {
				reqStatus = "r";
			}
			if (WebService.isNetworkAvailable(MyWinkDetailsActivity.this)) {
				new RequestUpdateTask(MyWinkDetailsActivity.this).execute();
			} else {
				Util.errorDialog(MyWinkDetailsActivity.this,
						getString(R.string.error_internet));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the wink detail for intentWINKID and fills the screen. In the other-user mode it
	 * hands off to ViewUserProfileTask, which is then the task that closes the dialog.
	 */
	private class MyWinkDetailsAsynch extends AsyncTask<Void, Void, Void> {
		private WSMywinksDetail wsMywinksDetail;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wsMywinksDetail = new WSMywinksDetail(MyWinkDetailsActivity.this);
			if (MyWinkDetailsActivity.this != null) {
				// This dialog is indeterminate and cancelable, so the user can close it with Back
				// while the request continues.
				mProgressDialog = ProgressDialog.show(
						MyWinkDetailsActivity.this, "",
						getString(R.string.please_wait), true, true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			wsMywinksDetail.executeService(intentWINKID);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The service reports success as the text "200"; any other code shows its error
			// message.
			if (wsMywinksDetail.getErrorCode().equals("200")) {

				edtWinksDesc.setText(wsMywinksDetail.getDescription());
				description = wsMywinksDetail.getDescription();
				// In the owner's view no further load follows, so the dialog is closed here; in
				// the other-user view it stays open for the profile task.
				if (!isWinkOfOther) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} else {					
					viewUserId = wsMywinksDetail.getUserId();
					if (WebService.isNetworkAvailable(MyWinkDetailsActivity.this)) {
						new ViewUserProfileTask(MyWinkDetailsActivity.this).execute();
					} else {
						Util.errorDialog(MyWinkDetailsActivity.this,
								getString(R.string.error_internet));
					}
					
				}
				// The image URL is also stored as the view's tag and in winkPicPath, which the
				// full-screen tap and the remove task use.
				imgUserPic.setTag(wsMywinksDetail.getImage());
				winkPicPath = wsMywinksDetail.getImage();
				// The listener shows the progress bar while the image loads and hides it when the
				// load completes, fails or is cancelled.
				imageLoader.displayImage(wsMywinksDetail.getImage(), imgUserPic,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progress.setVisibility(View.INVISIBLE);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progress.setVisibility(View.INVISIBLE);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								progress.setVisibility(View.INVISIBLE);

							}
						});
				

				// The address is wrapped in a font tag whose color is the integer from getColor,
				// so the address renders green next to the date.
				StringBuilder text = new StringBuilder();
				text.append(
						"<font color='"
								+ getResources().getColor(
										R.color.btn_text_green_color) + "'>")
						.append(wsMywinksDetail.getAddress().toString())
						.append("</font>");
				// After Html.fromHtml the text reads: date, two non-breaking spaces, "(", address,
				// ")".
				txtTimeDateCountry.setText(
						Html.fromHtml(wsMywinksDetail.getPlaceDateTime()
								+ "&nbsp;&nbsp;&#40;" + text.toString() + ")"),
						TextView.BufferType.SPANNABLE);
				latitude = wsMywinksDetail.getLatitude();
				longitude = wsMywinksDetail.getLongitude();
				placeDate = wsMywinksDetail.getPlaceDateTime();
				// The clickable range starts just after the date and the two non-breaking spaces.
				// For a 10-character date, the span starts at index 12, the "(", and runs to the
				// end. This holds only if the date text renders to the same number of characters
				// it has as a raw string.
				int length = wsMywinksDetail.getPlaceDateTime().length();
				// Make the address part after the date clickable and green
				SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(
						txtTimeDateCountry.getText().toString().trim());
				// trim does not remove non-breaking spaces, so the offsets computed from the raw
				// date length still line up in the trimmed copy.
				WordtoSpan.setSpan(clickableSpan, length + 2,
						txtTimeDateCountry.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.btn_text_green_color)), length + 2,
						txtTimeDateCountry.length(), 0);
				txtTimeDateCountry.setText(WordtoSpan,
						TextView.BufferType.SPANNABLE);
				// Without LinkMovementMethod, taps on the TextView never reach clickableSpan.
				txtTimeDateCountry.setMovementMethod(LinkMovementMethod
						.getInstance());

			} else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Util.errorDialog(MyWinkDetailsActivity.this, wsMywinksDetail.getErrorMsg());
			}

		}

	}

	/**
	 * Opens the wink on the map with a green pin. It passes the same wink id, posted flag and mode
	 * extras that onResume reads.
	 */
	private ClickableSpan clickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View textView) {

			Intent winkIntent = new Intent(MyWinkDetailsActivity.this,
					FindOnMapActivity.class);
			// latitude and longitude must hold numeric text from a finished detail load; otherwise
			// parseDouble throws.
			winkIntent.putExtra("LATITUDE", Double.parseDouble(latitude));
			winkIntent.putExtra("LONGITUDE", Double.parseDouble(longitude));
			winkIntent.putExtra("wink_date", placeDate);
			winkIntent.putExtra("wink_image", winkPicPath);
			winkIntent.putExtra("wink_description", description);
			winkIntent.putExtra("wink_green_pin", true);
			winkIntent.putExtra("INTENT_WINKID", intentWINKID);
			winkIntent.putExtra("IS_POSTED", intentPosed);
			winkIntent.putExtra("IS_WINK_OF_OTHER", isWinkOfOther);
			// This screen finishes and the flags clear the task, so the map screen becomes the
			// only activity in it.
			finish();
			winkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			winkIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			winkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			winkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(winkIntent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Removes the link underline; the green color comes from the ForegroundColorSpan
			// applied in onPostExecute.
			ds.setUnderlineText(false);
		}
	};

	/**
	 * This AsynchTask is used to send request operation.
	 */
	private class RequestUpdateTask extends AsyncTask<Void, Void, Void> {

		private WSRequestUpdate wsRequestUpdate;
		private Context context;

		public RequestUpdateTask(Context context) {
			this.context = context;
			wsRequestUpdate = new WSRequestUpdate(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A non-empty reqStatus is sent as a response to viewUserId; an empty one sends a new
			// contact request to that user.
			if(reqStatus.length() != 0) {
				wsRequestUpdate.executeAddResponseService(viewUserId,
						reqStatus);
			} else {
				wsRequestUpdate.executeSendRequestService(viewUserId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On success the dialog stays open and the profile is reloaded, so the buttons show
			// the new contact state. It is dismissed here on failure or when no reload can start.
			if (wsRequestUpdate.getErrorCode().equals("200")) {
				if (WebService.isNetworkAvailable(MyWinkDetailsActivity.this)) {
					new ViewUserProfileTask(MyWinkDetailsActivity.this).execute();
				} else {
					mProgressDialog.dismiss();
					Util.errorDialog(MyWinkDetailsActivity.this,
							getString(R.string.error_internet));
				}
			} else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Util.errorDialog(context, wsRequestUpdate.getErrorMessage());
			}
		}
	}

	/**
	 * Loads the poster's profile for viewUserId and either hands it to setProfileData or hides the
	 * action buttons.
	 */
	private class ViewUserProfileTask extends AsyncTask<Void, Void, MyProfileModel> {

		private WSViewUserProfile wsViewUserProfile;
		private Context context;

		public ViewUserProfileTask(Context context) {
			this.context = context;
			wsViewUserProfile = new WSViewUserProfile(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog opens only if none has ever been assigned to the shared field. When chained
			// from another task, this reuses the dialog that task left open.
			if (context != null && mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));
			}
		}

		@Override
		protected MyProfileModel doInBackground(Void... params) {
			return wsViewUserProfile.executeService(viewUserId);
		}

		@Override
		protected void onPostExecute(MyProfileModel result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is checked, so it is gone on both success and
			// failure.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (wsViewUserProfile.getErrorCode().equals("200")) {
				// A "200" code with a non-empty message hides all four action and chat buttons
				// instead of showing profile data.
				if (wsViewUserProfile.getMessage().length() == 0) {
					setProfileData(result);
				} else {
					btnAction1.setVisibility(View.GONE);
					btnAction2.setVisibility(View.GONE);
					btnChat.setVisibility(View.GONE);
					btnChating.setVisibility(View.GONE);
				}
			} else {
				Util.errorDialog(context, wsViewUserProfile.getErrorMessage());
			}
		}

	}

	/**
	 * This method is used to set data in Layout.
	 * 
	 * @param myProfileModel
	 */
	private void setProfileData(MyProfileModel myProfileModel) {
		// Values that are null or the literal text "null" are skipped, so the field keeps its
		// previous value.
		if (myProfileModel.getContactStatus() != null
				&& !myProfileModel.getContactStatus().equals("null"))
			contactStatus = myProfileModel.getContactStatus();
		if (myProfileModel.getJabberId() != null
				&& !myProfileModel.getJabberId().equals("null"))
			jabberId = myProfileModel.getJabberId();

		// Status "A" for someone who is not yet a contact, with a known contact status, takes the
		// anonymous branch. Only userStatus is stored, so userName and profilePic keep earlier
		// values, and the chat intent sends "Anonymous" anyway.
		if (myProfileModel.getStatus() != null
				&& !myProfileModel.getStatus().equals("null")
				&& myProfileModel.getStatus().equals("A")
				&& !contactStatus.equals(getString(R.string.view_user_profile_activity_status_my_contact))
				&& contactStatus.length() != 0) {
			userStatus = myProfileModel.getStatus();
			btnAction1.setVisibility(View.GONE);
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);

		} else {
			if (myProfileModel.getUserName() != null
					&& !myProfileModel.getUserName().equals("null"))
				userName = myProfileModel.getUserName();
			if (myProfileModel.getProfilePic() != null
					&& !myProfileModel.getProfilePic().equalsIgnoreCase("") && !myProfileModel.getProfilePic().equalsIgnoreCase("null"))
				profilePic = myProfileModel.getProfilePic();
			if (myProfileModel.getContactStatus() != null
					&& !myProfileModel.getContactStatus().equals("null"))
				contactStatus = myProfileModel.getContactStatus();
			if (myProfileModel.getStatus() != null
					&& !myProfileModel.getStatus().equals("null"))
				userStatus = myProfileModel.getStatus();
			if (myProfileModel.getJabberId() != null
					&& !myProfileModel.getJabberId().equals("null"))
				jabberId = myProfileModel.getJabberId();
			// Outside the anonymous branch, any status other than "O" shows the chat button.
			if (userStatus.equals("O")) { // Hide Chat button for status "O".
				btnChat.setVisibility(View.GONE);
			} else {
				btnChat.setVisibility(View.VISIBLE);
			}

		}

		// The contact-status branches run after the two branches above and can override their
		// button visibility. Each one sets btnAction2's label, which onClick reads back to choose
		// the request code.
		if (contactStatus.equals(getString(R.string.view_user_profile_activity_status_my_contact))) {
			// Set Button Text and Visibility
			btnAction2.setVisibility(View.VISIBLE);
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_remove_contact));
			btnAction1.setVisibility(View.GONE);
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);

		} else if (contactStatus.equals(getString(R.string.view_user_profile_activity_status_deny_contact))) {
			// Set Button Text and Visibility
			btnAction2.setVisibility(View.VISIBLE);
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_sent_request));
			btnAction1.setVisibility(View.GONE);
			btnChating.setVisibility(View.GONE);
			btnChat.setVisibility(View.VISIBLE);

		} else if (contactStatus.equals(getString(R.string.view_user_profile_activity_status_awaiting_response))) {
			// Set Button Text and Visibility
			btnAction2.setVisibility(View.VISIBLE);
			// An awaiting response is the only state that shows both buttons, accept on btnAction2
			// and deny on btnAction1, together with btnChating.
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_accept_request));
			btnAction1.setText(getString(R.string.view_user_profile_activity_btn_deny_request));
			btnAction1.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.VISIBLE);
			btnChat.setVisibility(View.GONE);

		} else if (contactStatus.equals(getString(R.string.view_user_profile_activity_status_sent_request))) {
			// Set Button Text and Visibility
			btnAction2.setVisibility(View.VISIBLE);
			btnAction1.setVisibility(View.GONE);
			btnAction2
					.setText(getString(R.string.view_user_profile_activity_btn_delete_request));
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);

		} else if (contactStatus.equals(getString(R.string.view_user_profile_activity_status_nothing))) {
			// Set Button Text and Visibility
			btnAction2.setVisibility(View.VISIBLE);
			btnAction1.setVisibility(View.GONE);
			btnAction2
					.setText(getString(R.string.view_user_profile_activity_btn_sent_request));
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);

		}

	}

	/**
	 * Removes the wink, deletes its image from S3 storage, and closes the screen. Its own
	 * mProgressDialog field shadows the shared one, so the other tasks never touch this dialog.
	 */
	private class WinkRemoveAsynch extends AsyncTask<Void, Void, Void> {

		private WSRemoveWinks wsRemoveWinks;
		private ProgressDialog mProgressDialog;
		private String removePath = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wsRemoveWinks = new WSRemoveWinks(MyWinkDetailsActivity.this);
			if (MyWinkDetailsActivity.this != null) {
				mProgressDialog = ProgressDialog.show(
						MyWinkDetailsActivity.this, "",
						getString(R.string.please_wait), true, true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The remove service and the image deletion both run on the background thread, one
			// after the other.
			wsRemoveWinks.executeService(intentWINKID);
			if (winkPicPath.length() > 0)
				removePath = winkPicPath.substring(getString(R.string.live_image_url).length() + 1, winkPicPath.length());
			// The stored image is deleted only after the wink removal reports "200" and a key was
			// derived.
			if (wsRemoveWinks.getStrMassageCode().equals("200")) {
				if (removePath.length() > 0)
					Util.removeImageFromS3Server(MyWinkDetailsActivity.this,
							removePath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// On success the screen closes; otherwise the service's response text is shown and the
			// screen stays open.
			if (wsRemoveWinks.getStrMassageCode().equals("200")) {
				MyWinkDetailsActivity.this.finish();
			} else {
				Util.errorDialog(MyWinkDetailsActivity.this,
						wsRemoveWinks.getStrResponse());
			}
		}
	}
}
