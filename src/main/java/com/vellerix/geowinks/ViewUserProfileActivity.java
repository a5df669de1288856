/*
 * Shows another user's profile. On create, or on a new intent with extras, it reads the user id
 * and name, fetches the profile on a background task and fills the views from the returned model.
 * String fields such as contactStatus, userStatus and the Facebook and Twitter values hold the
 * last loaded profile, and the click handler reads them to choose which screen to open or which
 * request to send. setProfileData sets the action buttons' labels from the contact status, and
 * onClick reads them back to pick a request code for the update task, which reloads the profile on
 * success. A gallery pager steps an index through the picture URL list and loads each picture
 * asynchronously.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.model.MyProfileModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSRequestUpdate;
import com.vellerix.geowinks.webservice.WSSecretWinks;
import com.vellerix.geowinks.webservice.WSViewUserProfile;
import com.vellerix.geowinks.webservice.WebService;

import java.util.ArrayList;

/**
 * initComponent registers this activity as the click listener on six buttons, so those clicks all
 * arrive in onClick, keyed by view id.
 */
public class ViewUserProfileActivity extends Activity implements View.OnClickListener
{

	private TextView				txtUserName;
	private TextView				txtUserDesc;
	private TextView				txtUserMsg;
	private ImageView				imgProfilePic;

	private Button					btnAction1;
	private Button					btnAction2;
	private Button					btnChat;
	private Button					btnFB;
	private Button					btnTwitter;
	private Button					btnChating;
	private Button					btnLeft;
	private Button					btnRight;
	private Button					btnSecretWinks;
	private RelativeLayout			relativeDesc;
	private RelativeLayout			relativeGallery;
	private ProgressBar				progress;

	private GoogleAnalytics			mGaInstance;
	private Tracker					mGaTracker;

	private DisplayImageOptions		options;
	/**
	 * Shared loader singleton fetched in initComponent; setImage uses it with the options below.
	 */
	public ImageLoader				imageLoader;
	/**
	 * Picture URLs of the viewed user, indexed by imageCounter; index 0 also supplies the chat
	 * picture. It starts empty so the size checks work before any list is set.
	 */
	private ArrayList<String>		gallaryArray	= new ArrayList<String>();

	/**
	 * Shared by ViewUserProfileTask and RequestUpdateTask, so a dialog opened for an update stays
	 * up through the profile reload that follows it.
	 */
	private ProgressDialog			mProgressDialog;
	/**
	 * Id of the profile being shown, taken from the user_id extra and sent with every web call in
	 * the tasks; getStringExtra gives null when the extra is missing.
	 */
	private String					viewUserId		= "";
	/**
	 * The status strings start empty rather than null, so the equals checks in onClick and
	 * setProfileData can run before a profile loads. setProfileData overwrites a field only with a
	 * value that is neither null nor the text null.
	 */
	private String					contactStatus	= "";
	private String					userStatus		= "";
	/**
	 * Request code chosen from a button label in onClick and read by RequestUpdateTask: a accepts,
	 * b removes, d deletes, r denies, and empty sends a new request.
	 */
	private String					reqStatus		= "";
	private String					fbStatus		= "";
	private String					twitterStatus	= "";
	private String					fbPath			= "";
	private String					twitterPath		= "";
	private String					jabberId		= "";
	private String					userName		= "";

	/**
	 * URL of the picture on screen; while it is empty, a tap on the image opens nothing.
	 */
	private String					currentPic		= "";
	/**
	 * Index into gallaryArray of the shown picture; it is reset to 0 after each full profile load.
	 */
	private int						imageCounter	= 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_user_profile1);

		// initComponent must run before the task, because it reads the user id the task sends and
		// binds the views that onPostExecute fills.
		initComponent();

		// Get tracker.
		mGaInstance = GoogleAnalytics.getInstance(this);
		// Tracker keyed by a string resource; onClick uses it to record accept presses.
		mGaTracker = mGaInstance.getTracker(getString(R.string.google_analytic_key));

		if(WebService.isNetworkAvailable(ViewUserProfileActivity.this))
		{
			new ViewUserProfileTask(ViewUserProfileActivity.this).execute();
		}
		else
		{
			Util.errorDialog(ViewUserProfileActivity.this, getString(R.string.error_internet));
		}
	}

	/**
	 * Initialize all the components like Buttons, EditText etc..
	 */
	private void initComponent()
	{
		imageLoader = ImageLoader.getInstance();
		relativeDesc = (RelativeLayout) findViewById(R.id.relativeDesc);
		relativeGallery = (RelativeLayout) findViewById(R.id.relativeGallery);
		txtUserName = (TextView) findViewById(R.id.view_user_profile__activity_txt_title);
		txtUserDesc = (TextView) findViewById(R.id.view_user_profile_txt_userdesc);
		txtUserMsg = (TextView) findViewById(R.id.view_user_profile_txt_user_message);
		imgProfilePic = (ImageView) findViewById(R.id.imgGallery);

		btnAction2 = (Button) findViewById(R.id.view_user_profile_btn_action2);
		btnAction1 = (Button) findViewById(R.id.view_user_profile_btn_action1);
		btnChat = (Button) findViewById(R.id.view_user_profile_btn_chat);
		btnFB = (Button) findViewById(R.id.view_user_profile_btn_facebook);
		btnTwitter = (Button) findViewById(R.id.view_user_profile_btn_twitter);
		btnChating = (Button) findViewById(R.id.view_user_profile_btn_chating);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnSecretWinks = (Button) findViewById(R.id.view_user_profile_btn_secret_winks);

		// Scrolling movement lets long descriptions and messages scroll inside their fixed-size
		// views.
		txtUserDesc.setMovementMethod(new ScrollingMovementMethod());
		txtUserMsg.setMovementMethod(new ScrollingMovementMethod());
		progress = (ProgressBar) findViewById(R.id.progressBar);

		// Deny, the message and the second chat button start hidden; setProfileData shows them for
		// the matching contact state.
		btnAction1.setVisibility(View.GONE);
		txtUserMsg.setVisibility(View.GONE);
		btnChating.setVisibility(View.GONE);

		// set click on buttons
		btnAction1.setOnClickListener(this);
		btnAction2.setOnClickListener(this);
		btnChating.setOnClickListener(this);
		btnSecretWinks.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// Shows the noimage drawable while loading, on failure and for an empty URI, caches in
		// memory and on disc, leaves the image size unscaled and rounds the corners with radius 5.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage).cacheInMemory().imageScaleType(ImageScaleType.NONE).cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(5)).build();

		// Extras are read once here; onNewIntent repeats this for later intents.
		if(getIntent().getExtras() != null)
		{
			viewUserId = getIntent().getStringExtra("user_id");
			userName = getIntent().getStringExtra("user_name");

		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the reads below see its extras
		// rather than those of the first intent.
		setIntent(intent);
		// Without extras the old profile stays on screen and nothing is fetched.
		if(getIntent().getExtras() != null)
		{
			viewUserId = getIntent().getStringExtra("user_id");
			userName = getIntent().getStringExtra("user_name");

			if(WebService.isNetworkAvailable(ViewUserProfileActivity.this))
			{
				new ViewUserProfileTask(ViewUserProfileActivity.this).execute();
			}
			else
			{
				Util.errorDialog(ViewUserProfileActivity.this, getString(R.string.error_internet));
			}
		}
	}

	@Override
	public void onClick(View v)
	{

		switch(v.getId())
		{
		case R.id.view_user_profile_activity_txt_view_gallery:

			Intent gallaryIntent = new Intent(ViewUserProfileActivity.this, ImageGalleryActivity.class);
			gallaryIntent.putExtra("view_user_id", viewUserId);
			startActivity(gallaryIntent);
			break;

		case R.id.view_user_profile_btn_twitter:

			// Opens the link only when the profile reports Twitter as 1 and gave a non-empty path;
			// otherwise the tap does nothing.
			if(twitterStatus.equals("1") && twitterPath.length() !=0)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterPath));
				startActivity(browserIntent);
			}
			break;

		case R.id.view_user_profile_btn_facebook:

			// Same rule as Twitter, using the Facebook status and path.
			if(fbStatus.equals("1") && fbPath.length()!=0)
			{

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPath));
				startActivity(browserIntent);

			}
			break;

		case R.id.view_user_profile_btn_secret_winks:

			if(WebService.isNetworkAvailable(ViewUserProfileActivity.this))
			{
				new SecretWinksTask(ViewUserProfileActivity.this).execute();
			}
			else
			{
				Util.errorDialog(ViewUserProfileActivity.this, getString(R.string.error_internet));
			}
			break;

		// Both chat buttons build the same intent. For a user with status A the name becomes
		// Anonymous and the picture is empty; otherwise the first gallery URL, or empty, is sent
		// as the picture.
		case R.id.view_user_profile_btn_chating:
			Intent chatingintent = new Intent(ViewUserProfileActivity.this, ChatActivity.class);
			chatingintent.putExtra("friend_user_id", viewUserId);
			chatingintent.putExtra("friend_jabber_id", jabberId);
			if(userStatus.equals("A"))
			{
				chatingintent.putExtra("friend_user_name", "Anonymous");
				chatingintent.putExtra("profile_pic", "");
			}
			else
			{
				chatingintent.putExtra("friend_user_name", userName);
				if(gallaryArray.size() > 0)
				{
					chatingintent.putExtra("profile_pic", gallaryArray.get(0));
				}
				else
				{
					chatingintent.putExtra("profile_pic", "");
				}
			}
			startActivity(chatingintent);
			break;

		case R.id.view_user_profile_btn_chat:
			Intent chatintent = new Intent(ViewUserProfileActivity.this, ChatActivity.class);
			chatintent.putExtra("friend_user_id", viewUserId);
			chatintent.putExtra("friend_jabber_id", jabberId);
			if(userStatus.equals("A"))
			{
				chatintent.putExtra("friend_user_name", "Anonymous");
				chatintent.putExtra("profile_pic", "");
			}
			else
			{
				chatintent.putExtra("friend_user_name", userName);

				if(gallaryArray.size() > 0)
				{
					chatintent.putExtra("profile_pic", gallaryArray.get(0));
				}
				else
				{
					chatintent.putExtra("profile_pic", "");
				}
			}
			startActivity(chatintent);
			break;

		case R.id.view_user_profile_btn_action2:
			// The label that setProfileData set decides the request: accept gives a, remove gives
			// b, delete gives d and sent request gives empty. A label that matches none of these
			// leaves reqStatus at its last value.
			String strStatus = btnAction2.getText().toString().trim();
			if(strStatus.equals(getString(R.string.view_user_profile_activity_btn_accept_request)))
			{
				reqStatus = "a";
			}
			else if(strStatus.equals(getString(R.string.view_user_profile_activity_btn_remove_contact)))
			{
				reqStatus = "b";
			}
			else if(strStatus.equals(getString(R.string.view_user_profile_activity_btn_delete_request)))
			{
				reqStatus = "d";
			}
			else if(strStatus.equals(getString(R.string.view_user_profile_activity_btn_sent_request)))
			{
				reqStatus = "";
			}
			if(WebService.isNetworkAvailable(ViewUserProfileActivity.this))
			{
				// Report a button press.
				if(reqStatus.equals("a"))
				{
					mGaTracker.sendEvent("ui_action", "button_press", "accept_request_button", null);
				}
				new RequestUpdateTask(ViewUserProfileActivity.this).execute();
			}
			else
			{
				Util.errorDialog(ViewUserProfileActivity.this, getString(R.string.error_internet));
			}
			break;

		case R.id.view_user_profile_btn_action1:
			// Only the deny label maps to r; any other label leaves reqStatus as an earlier click
			// set it.
			String action1Status = btnAction1.getText().toString().trim();
			if(action1Status.equals(getString(R.string.view_user_profile_activity_btn_deny_request)))
			{
				reqStatus = "r";
			}
			if(WebService.isNetworkAvailable(ViewUserProfileActivity.this))
			{
				new RequestUpdateTask(ViewUserProfileActivity.this).execute();
			}
			else
			{
				Util.errorDialog(ViewUserProfileActivity.this, getString(R.string.error_internet));
			}
			break;

		// Both arrows follow the same rule: left hides at index 0 or below, and right hides at the
		// last index. With three pictures at index 1, a left click gives index 0, so left hides
		// and right shows.
		case R.id.btnLeft:
			imageCounter--;
			if(imageCounter <= 0)
			{
				btnLeft.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnLeft.setVisibility(View.VISIBLE);
			}
			if(gallaryArray.size() - 1 == imageCounter)
			{
				btnRight.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnRight.setVisibility(View.VISIBLE);
			}
			// Cleared first so an empty gallery leaves no stale URL for the full-screen tap;
			// setImage sets it again when the list has entries.
			currentPic = "";
			setImage(imageCounter);
			break;
		case R.id.btnRight:
			// With three pictures, going from index 1 to 2 makes size minus 1 equal 2, so the
			// right arrow hides.
			imageCounter++;
			if(gallaryArray.size() - 1 == imageCounter)
			{
				btnRight.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnRight.setVisibility(View.VISIBLE);
			}
			if(imageCounter <= 0)
			{
				btnLeft.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnLeft.setVisibility(View.VISIBLE);
			}
			currentPic = "";
			setImage(imageCounter);
			break;
		case R.id.imgGallery:
			// Null or empty means no picture has been chosen, so the tap is ignored.
			if(currentPic != null && currentPic.length() > 0)
			{
				Intent imageIntent = new Intent(ViewUserProfileActivity.this, ImageFullScreenActivity.class);
				imageIntent.putExtra("image_url", currentPic);
				startActivity(imageIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set the JsonParse data to the UI Components
	 * 
	 * @param myProfileModel
	 */
	private void setProfileData(MyProfileModel myProfileModel)
	{
		String strGender = "";

		// Contact status is read first because the limited-view test below depends on it.
		if(myProfileModel.getContactStatus() != null && !myProfileModel.getContactStatus().equals("null"))
		{
			contactStatus = myProfileModel.getContactStatus();
		}

		if(myProfileModel.getJabberId() != null && !myProfileModel.getJabberId().equals("null"))
		{
			jabberId = myProfileModel.getJabberId();
		}

		// The limited view needs status A, a non-empty contact status, and a contact status other
		// than my contact; contacts and an empty contact status see the full profile. In this
		// branch the name, description and links are not set.
		if(myProfileModel.getStatus() != null && !myProfileModel.getStatus().equals("null") && myProfileModel.getStatus().equals("A")
				&& !contactStatus.equals(getString(R.string.view_user_profile_activity_status_my_contact)) && contactStatus.length() != 0)
		{
			userStatus = myProfileModel.getStatus();
			txtUserDesc.setVisibility(View.GONE);
			btnFB.setVisibility(View.GONE);
			btnTwitter.setVisibility(View.GONE);
			btnAction1.setVisibility(View.GONE);
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);
			txtUserMsg.setVisibility(View.VISIBLE);
			txtUserMsg.setText(getString(R.string.profile_not_shared_message));
		}
		else
		{
			// Each value below replaces the stored one only when it is present and not the text
			// null, so a missing value keeps the one from the previous profile.
			txtUserMsg.setVisibility(View.GONE);
			if(myProfileModel.getUserName() != null && !myProfileModel.getUserName().equals("null"))
			{
				userName = myProfileModel.getUserName();
				// set Profile name
				txtUserName.setText(userName + "'s Profile");
			}
			// set Profile desc.
			if(myProfileModel.getDescription() != null && !myProfileModel.getDescription().equals("null")
					&& myProfileModel.getDescription().length() > 0)
			{
				txtUserDesc.setText(myProfileModel.getDescription());
			}
			// set Gender.
			if(myProfileModel.getGender() != null)
			{
				strGender = myProfileModel.getGender();
			}

			if(myProfileModel.getContactStatus() != null && !myProfileModel.getContactStatus().equals("null"))
			{
				contactStatus = myProfileModel.getContactStatus();
			}

			if(myProfileModel.getStatus() != null && !myProfileModel.getStatus().equals("null"))
			{
				userStatus = myProfileModel.getStatus();
			}
			if(myProfileModel.getFbStatus() != null && !myProfileModel.getFbStatus().equals("null"))
			{
				fbStatus = myProfileModel.getFbStatus();
			}
			if(myProfileModel.getTwitterStatus() != null && !myProfileModel.getTwitterStatus().equals("null"))
			{
				twitterStatus = myProfileModel.getTwitterStatus();
			}
			if(myProfileModel.getFbPath() != null && !myProfileModel.getFbPath().equals("null"))
			{
				fbPath = myProfileModel.getFbPath();
			}
			if(myProfileModel.getTwitterPath() != null && !myProfileModel.getTwitterPath().equals("null"))
			{
				twitterPath = myProfileModel.getTwitterPath();
			}
			if(myProfileModel.getJabberId() != null && !myProfileModel.getJabberId().equals("null"))
			{
				jabberId = myProfileModel.getJabberId();
			}
			// Any Facebook status other than 0, including the empty default, shows the button; the
			// same holds for Twitter below.
			if(fbStatus.equals("0"))
			{
				btnFB.setVisibility(View.GONE);
			}
			else
			{
				btnFB.setVisibility(View.VISIBLE);
			}

			if(twitterStatus.equals("0"))
			{
				btnTwitter.setVisibility(View.GONE);
			}
			else
			{
				btnTwitter.setVisibility(View.VISIBLE);
			}
			// Status O hides the chat button; any other status shows it.
			if(userStatus.equals("O"))
			{
				btnChat.setVisibility(View.GONE);
			}
			else
			{
				btnChat.setVisibility(View.VISIBLE);
			}
		}
		// Runs after both branches and sets the action buttons from the contact status; the labels
		// it writes are the ones onClick matches. A contact status matching none of the five
		// strings leaves the buttons as they were.
		if(contactStatus.equals(getString(R.string.view_user_profile_activity_status_my_contact)))
		{
			btnAction2.setVisibility(View.VISIBLE);
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_remove_contact));
			btnAction1.setVisibility(View.GONE);
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);
		}
		else if(contactStatus.equals(getString(R.string.view_user_profile_activity_status_deny_contact)))
		{
			btnAction2.setVisibility(View.VISIBLE);
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_sent_request));
			btnAction1.setVisibility(View.GONE);
			btnChating.setVisibility(View.GONE);
			btnChat.setVisibility(View.VISIBLE);
		}
		else if(contactStatus.equals(getString(R.string.view_user_profile_activity_status_awaiting_response)))
		{
			// Awaiting response is the only state with two action buttons, accept and deny, and it
			// swaps the chat button for the second chat button.
			btnAction2.setVisibility(View.VISIBLE);
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_accept_request));
			btnAction1.setText(getString(R.string.view_user_profile_activity_btn_deny_request));
			btnAction1.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.VISIBLE);
			btnChat.setVisibility(View.GONE);
		}
		else if(contactStatus.equals(getString(R.string.view_user_profile_activity_status_sent_request)))
		{
			btnAction1.setVisibility(View.GONE);
			btnAction2.setVisibility(View.VISIBLE);
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_delete_request));
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);
		}
		else if(contactStatus.equals(getString(R.string.view_user_profile_activity_status_nothing)))
		{

			btnAction1.setVisibility(View.GONE);
			btnAction2.setVisibility(View.VISIBLE);
			btnAction2.setText(getString(R.string.view_user_profile_activity_btn_sent_request));
			btnChat.setVisibility(View.VISIBLE);
			btnChating.setVisibility(View.GONE);
		}
	}

	/**
	 * Replace the list of gallery image URLs
	 * 
	 * @param arrayList
	 */
	public void setGallaryArray(ArrayList<String> arrayList)
	{
		// Keeps the given reference rather than a copy; setImage tolerates a null list.
		this.gallaryArray = arrayList;
	}

	/**
	 * Set the Bitmap on the ImageView where an image stored on the specific URL
	 * 
	 * @param counter
	 */
	private void setImage(int counter)
	{
		// Cleared first so the old picture does not stay visible while the next one loads.
		imgProfilePic.setImageBitmap(null);

		if(gallaryArray != null && gallaryArray.size() > 0)
		{
			// counter must lie between 0 and size minus 1; the arrow visibility set in onClick
			// keeps it in that range.
			currentPic = gallaryArray.get(counter);
		}

		if(gallaryArray != null && gallaryArray.size() > 0)
		{
			// Loading is asynchronous. The listener blocks both arrows from the start of the load
			// until it completes, fails or is cancelled, so the index cannot change mid-load.
			imageLoader.loadImage(gallaryArray.get(counter), options, new ImageLoadingListener()
			{

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					progress.setVisibility(View.VISIBLE);
					btnLeft.setClickable(false);
					btnRight.setClickable(false);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					progress.setVisibility(View.INVISIBLE);
					btnLeft.setClickable(true);
					btnRight.setClickable(true);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{

					// The view is sized to the bitmap's pixel size, placed between the arrows and
					// centered, with 10 pixel side margins.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(loadedImage.getWidth(), loadedImage.getHeight());
					params.addRule(RelativeLayout.LEFT_OF, btnRight.getId());
					params.addRule(RelativeLayout.RIGHT_OF, btnLeft.getId());
					params.setMargins(10, 0, 10, 0);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					imgProfilePic.setLayoutParams(params);

					imgProfilePic.setImageBitmap(loadedImage);
					progress.setVisibility(View.INVISIBLE);
					btnLeft.setClickable(true);
					btnRight.setClickable(true);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					progress.setVisibility(View.INVISIBLE);
					btnLeft.setClickable(true);
					btnRight.setClickable(true);
				}
			});
		}
	}

	/*******************************************************************
	 * Web Service Call Background Task Class Start
	 ******************************************************************/

	/**
	 * View User Profile Task
	 */
	private class ViewUserProfileTask extends AsyncTask<Void, Void, MyProfileModel>
	{
		private Context					context;
		private WSViewUserProfile	wsViewUserProfile;

		public ViewUserProfileTask(Context context)
		{
			this.context = context;
			wsViewUserProfile = new WSViewUserProfile(context);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// A dialog still open from RequestUpdateTask is reused, so the reload after an update
			// shows one dialog.
			if(context != null)
			{
				if(mProgressDialog == null)
				{
					mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
				}
			}
		}

		@Override
		protected MyProfileModel doInBackground(Void... params)
		{
			// Runs off the main thread; the result is applied to the views only in onPostExecute.
			return wsViewUserProfile.executeService(viewUserId);
		}

		@Override
		protected void onPostExecute(MyProfileModel result)
		{
			super.onPostExecute(result);

			if(mProgressDialog != null)
			{
				if(mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				// Nulled so the next task opens a new dialog.
				mProgressDialog = null;
			}

			// Code 200 with an empty message means a full profile; 200 with a message hides all
			// profile actions and shows the not-shared text.
			if(wsViewUserProfile.getErrorCode().equals("200"))
			{
				if(wsViewUserProfile.getMessage().length() == 0)
				{

					setProfileData(result);
					// This test uses equalsIgnoreCase and does not check the contact status, so
					// any A status hides the description and gallery here.
					if(result.getStatus().equalsIgnoreCase("A"))
					{
						relativeDesc.setVisibility(View.GONE);
						relativeGallery.setVisibility(View.GONE);
						txtUserMsg.setVisibility(View.VISIBLE);
						txtUserMsg.setText(getString(R.string.profile_not_shared_message));
					}
					else
					{
						relativeDesc.setVisibility(View.VISIBLE);
						relativeGallery.setVisibility(View.VISIBLE);
						// The pager restarts at the first picture with the left arrow hidden.
						imageCounter = 0;
						btnLeft.setVisibility(View.INVISIBLE);
						setImage(0);
					}
				}
				else
				{
					txtUserDesc.setVisibility(View.GONE);
					btnFB.setVisibility(View.GONE);
					btnTwitter.setVisibility(View.GONE);
					btnAction1.setVisibility(View.GONE);
					btnAction2.setVisibility(View.GONE);
					btnChat.setVisibility(View.GONE);
					btnChating.setVisibility(View.GONE);
					txtUserMsg.setVisibility(View.VISIBLE);
					txtUserMsg.setText(getString(R.string.profile_not_shared_message));
				}
				// The right arrow shows only when there is a second picture to move to.
				if(gallaryArray.size() > 1)
				{
					btnRight.setVisibility(View.VISIBLE);
				}
				else
				{
					btnRight.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				Util.errorDialog(context, wsViewUserProfile.getErrorMessage());
			}
		}
	}

	private class RequestUpdateTask extends AsyncTask<Void, Void, Void>
	{
		private Context				context;
		private WSRequestUpdate	wsRequestUpdate;

		public RequestUpdateTask(Context context)
		{
			this.context = context;
			wsRequestUpdate = new WSRequestUpdate(context);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(context != null)
			{
				mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			// Empty reqStatus sends a new contact request; any other code answers or changes an
			// existing one.
			if(reqStatus.length() != 0)
			{
				wsRequestUpdate.executeAddResponseService(viewUserId, reqStatus);
			}
			else
			{
				wsRequestUpdate.executeSendRequestService(viewUserId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if(wsRequestUpdate.getErrorCode().equals("200"))
			{

				// On success the dialog stays open; the reload task reuses it and closes it when
				// it finishes.
				if(WebService.isNetworkAvailable(ViewUserProfileActivity.this))
				{
					new ViewUserProfileTask(ViewUserProfileActivity.this).execute();
				}
				else
				{
					mProgressDialog.dismiss();
					Util.errorDialog(ViewUserProfileActivity.this, getString(R.string.error_internet));
				}
			}
			else
			{
				if(mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				Util.errorDialog(context, wsRequestUpdate.getErrorMessage());
			}
		}
	}

	private class SecretWinksTask extends AsyncTask<Void, Void, Void>
	{
		private Context				context;
		/**
		 * This task has its own dialog field, separate from the activity's, so it leaves the
		 * dialog the other two tasks share untouched.
		 */
		private ProgressDialog	mProgressDialog;
		private WSSecretWinks		wsSecretWinks;

		public SecretWinksTask(Context context)
		{
			this.context = context;
			wsSecretWinks = new WSSecretWinks(context);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(context != null)
			{
				mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			wsSecretWinks.executeService(viewUserId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			if(wsSecretWinks.getErrorCode().equals("200"))
			{
				// The service message is shown in the same dialog used for errors, on success as
				// well as on failure.
				Util.errorDialog(context, wsSecretWinks.getMessage());
			}
			else
			{
				Util.errorDialog(context, wsSecretWinks.getErrorMessage());
			}
		}
	}
}
