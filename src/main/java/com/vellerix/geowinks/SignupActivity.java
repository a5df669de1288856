/*
 * Collects a new account's name, email, password, sexes, status, description and profile picture,
 * then registers it through two background tasks. Extras from a social login prefill the form, and
 * a picture address among them starts FetchPicTask; otherwise the picture comes from the camera,
 * gallery or avatar list through onActivityResult. Each picture source sets picPath, picExtension
 * and a non-null tag on imgPicture, and onClick requires that tag before it starts SignUpTask.
 * SignUpTask registers the user, uploads the picture and records its address. Only when both
 * succeed does MyProfileTask load the profile and open HelpActivity, and the two tasks share one
 * progress dialog field.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.ToggleButton;

import com.facebook.android.Utility;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.util.Constants;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSSignUp;
import com.vellerix.geowinks.webservice.WSViewProfile;
import com.vellerix.geowinks.webservice.WebService;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/************************************************************************************
 *Class Name :- SignupActivity.java				     		
 *Description:- It is free registration section and main task is signup
 *
 ************************************************************************************/
public class SignupActivity extends Activity implements View.OnClickListener {

	/**
	 * Form state shared across the screen: onClick refills the text values from the views,
	 * onActivityResult and FetchPicTask set picPath and picExtension, and SignUpTask reads those
	 * two fields when it uploads instead of receiving them as arguments. loggingFrom starts as "N"
	 * and is replaced only when the screen was opened with extras.
	 */
	private String email = "", userName = "", gender = "", picS3Url = "",
			pictureUrl = "", description = "", password = "", looking = "",
			status = "", picExtension = "", loggingFrom = "N", userId = "",
			picPath = "";
	private EditText edtUserName, edtPassWord, edtEmail, edtDesciption;
	private ToggleButton toggleGender, toggleLookingFor;
	private ImageView imgPicture;
	private Spinner spinnerStatus;
	private TextView txtConditions;
	/**
	 * Latest picture bitmap, written by onActivityResult and FetchPicTask and read when drawing
	 * imgPicture.
	 */
	private Bitmap userImage;
	/**
	 * Shared by SignUpTask, which shows it, and MyProfileTask, which dismisses it on success, so
	 * one dialog covers both requests; FetchPicTask uses its own field of the same name instead.
	 */
	private ProgressDialog mProgressDialog;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    private GeowinksApplication geowinksApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_activity);
		// initCompo must run after setContentView, since it looks up views by id and then prefills
		// them from the intent.
		initCompo();
	}

	/*---------------------------------------------------------------------------------------
	 Function:-  initCompo()
	 Description :- Initialize layout views.
	 ---------------------------------------------------------------------------------------*/
	private void initCompo() {
		edtUserName = (EditText) findViewById(R.id.signup_activity_edt_username);
		edtPassWord = (EditText) findViewById(R.id.signup_activity_edt_password);
		edtEmail = (EditText) findViewById(R.id.signup_activity_edt_email);
		imgPicture = (ImageView) findViewById(R.id.signup_activity_iv_picture);
		toggleGender = (ToggleButton) findViewById(R.id.signup_activity_tb_gender);
		toggleLookingFor = (ToggleButton) findViewById(R.id.signup_activity_tb_looking_for_sex);
		spinnerStatus = (Spinner) findViewById(R.id.signup_activity_spinner_status);
		edtDesciption = (EditText) findViewById(R.id.signup_activity_edt_description);
		txtConditions = (TextView) findViewById(R.id.signup_activity_txt_terms_conditions);

		// Kept for the action tracker that is called after a successful registration.
		geowinksApplication = (GeowinksApplication) getApplication();
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(R.string.google_analytic_key));
		
		// Link of terms and Conditions
		SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(
				txtConditions.getText().toString().trim());
		// Span offsets are fixed character positions in the terms text: with E as the view's text
		// length, 0 to 8 is white, 8 to E is green, 9 to E is underlined and 19 to E is clickable.
		// Rewording the string resource moves the link, and these numbers must then be updated.
		WordtoSpan.setSpan(new UnderlineSpan(), 9, txtConditions.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// clickableSpan is a field initializer, so it already exists here even though it is
		// declared further down; field initializers run before onCreate.
		WordtoSpan.setSpan(clickableSpan, 19, txtConditions.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 8, 0);
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.login_green_color)), 8, txtConditions.length(), 0);
		txtConditions.setText(WordtoSpan, BufferType.SPANNABLE);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		txtConditions.setMovementMethod(LinkMovementMethod.getInstance());

		imgPicture.setDrawingCacheEnabled(true);

		// Set Adapter to spiner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.user_status, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatus.setAdapter(adapter);
		// Position 0 maps to status "P" in onClick.
		spinnerStatus.setSelection(0);

		// setting user data if logging from facebook and twitter
		setProfileData();
	}

	/*---------------------------------------------------------------------------------------
	 Function:-  setProfileData()
	 Description :- Set user profile data.
	 ---------------------------------------------------------------------------------------*/
	private void setProfileData() {
		// When extras exist, each field is overwritten by its extra, so a missing key leaves null.
		// The checks below therefore test for null, the literal text "null" and empty before using
		// a value. Without extras the fields stay empty and loggingFrom stays "N".
		if (getIntent().getExtras() != null) {
			userName = getIntent().getStringExtra("username");
			pictureUrl = getIntent().getStringExtra("pictureurl");
			gender = getIntent().getStringExtra("gender");
			email = getIntent().getStringExtra("email");
			description = getIntent().getStringExtra("description");
			userId = getIntent().getStringExtra("userid");
			loggingFrom = getIntent().getStringExtra("loginfrom");
		}
		if (userName != null && !"null".equals(userName) && userName.length() != 0) {
			edtUserName.setText(userName);
		}
		if (pictureUrl != null && !"null".equals(pictureUrl)
				&& pictureUrl.length() != 0) {
			// A fetch that gets the picture marks it as chosen, so the image check in onClick
			// passes without a manual pick.
			new FetchPicTask(this).execute();
		}

		if (gender != null && !"null".equals(gender) && gender.length() != 0) {
			// A checked gender toggle means male, matching onClick, which maps checked to "M". The
			// looking-for toggle is set to the opposite, so "male" defaults to seeking "F" and any
			// other value to seeking "M".
			if (gender.equalsIgnoreCase("male")) {
				toggleGender.setChecked(true);
				toggleLookingFor.setChecked(false);
			} else {
				toggleGender.setChecked(false);
				toggleLookingFor.setChecked(true);
			}
		}
		if (email != null && !"null".equals(email) && email.length() != 0) {
			edtEmail.setText(email);
		}
		if (description != null && !"null".equals(description)
				&& description.length() != 0) {
			edtDesciption.setText(description);
		}
		
		// Status always starts at the first entry, whatever the extras hold.
		spinnerStatus.setSelection(0);
	}

	/*---------------------------------------------------------------------------------------
	 Function:-  onClick()
	 Description :- onClick methods of layout views.
	 ---------------------------------------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		// The sign-up button validates and submits, the picture view opens the source chooser, and
		// other ids do nothing.
		if (v.getId() == R.id.signup_activity_btn_sign_up) {
			// Network is checked first, so an offline tap only shows the internet error and reads
			// no fields.
			if (WebService.isNetworkAvailable(this)) {
				userName = edtUserName.getText().toString().trim();
				email = edtEmail.getText().toString().trim();
				password = edtPassWord.getText().toString().trim();
				if (toggleGender.isChecked()) {
					gender = "M";
				} else {
					gender = "F";
				}
				if (toggleLookingFor.isChecked()) {
					looking = "M";
				} else {
					looking = "F";
				}
				// status first takes the selected item's text, then positions 0 to 3 replace it
				// with a one-letter code; for example, position 2 gives "I". Any later position
				// keeps the display text.
				status = spinnerStatus.getSelectedItem().toString().trim();

				switch (spinnerStatus.getSelectedItemPosition()) {
				case 0:
					status = "P";

					break;

				case 1:
					status = "A";

					break;

				case 2:
					status = "I";

					break;

				case 3:
					status = "O";

					break;

				default:
					break;
				}

				// Description is optional and is passed on even when empty.
				description = edtDesciption.getText().toString().trim();
				// Validate Fields
				if (userName.length() == 0) {
					// Checks run in order and stop at the first failure: username, email present,
					// email format, password, then the picture tag. Only a successful camera,
					// gallery, avatar or social fetch sets that tag.
					Util.errorDialog(
							this,
							getString(R.string.signup_info_validation_username));
				} else if (email.length() == 0) {
					Util.errorDialog(this,
							getString(R.string.signup_info_validation_email));
				} else if(!Util.validateEmail(email)){
					Util.errorDialog(this,
							getString(R.string.signup_info_validation_correct_email));
				} else if (password.length() == 0) {
					Util.errorDialog(
							this,
							getString(R.string.signup_info_validation_password));
				} else if (imgPicture.getTag() == null) {
					Util.errorDialog(this,
							getString(R.string.signup_info_validation_image));
				} else if (userName.length() != 0 && email.length() != 0
						&& password.length() != 0 && imgPicture.getTag() != null) {
					// Only the text fields and codes are passed in; the picture is read from
					// picPath and picExtension when the task runs.
					new SignUpTask(this, userName, password, email, gender,
							looking, status, loggingFrom, userId, description)
							.execute();

				} else
					Util.errorDialog(
							this,
							getString(R.string.signup_info_validation_msg));

			} else {
				Util.errorDialog(this, getString(R.string.error_internet));
			}
		} else if (v.getId() == R.id.signup_activity_iv_picture) {

			createDialog(); // Seeting Option For Profile Picture
		}

	}

	/*---------------------------------------------------------------------------------------
	 Function:-  createDialog()
	 Description :- Show dialog which have multiple options for image.
	 ---------------------------------------------------------------------------------------*/
	private void createDialog() {
		// Item order decides the branch below: index 0 is the camera (request code 1), 1 the
		// gallery (request code 0) and 2 the avatar list (request code 2). onActivityResult
		// branches on those request codes.
		final CharSequence[] items = { getString(R.string.camera_label), 
				getString(R.string.gallery_label),
				getString(R.string.avtar_label) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_label));

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// for camera options
				if (item == 0) {
					dialog.dismiss();
					takePicture();
					// for gallery options
				} else if (item == 1) {
					dialog.dismiss();
					pickGallery();
					// for avtar options
				} else if (item == 2) {
					dialog.dismiss();
					Intent intent = new Intent(SignupActivity.this,
							AvtarImageActivity.class);
					// onActivityResult reads the chosen avatar index from the "position" extra,
					// defaulting to 0.
					startActivityForResult(intent, 2);
				}
			}
		}).show();
	}

	/*---------------------------------------------------------------------------------------
	 Function:-  pickGallery()
	 Description :- Choose picture from Existing Picture folder in SD card.
	 ---------------------------------------------------------------------------------------*/
	public void pickGallery() {

		// Request code 0 sends the chosen content URI to the gallery branch of onActivityResult.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(
				Intent.createChooser(photoPickerIntent, "Select Picture"), 0);
	}

	/*---------------------------------------------------------------------------------------
	 Function:-  takePicture()
	 Description :- Take picture from camera.
	 ---------------------------------------------------------------------------------------*/

	public void takePicture() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to this fixed file, and the camera branch of
		// onActivityResult rebuilds the same path to read it back, so the two paths must stay
		// identical. Each capture overwrites the previous one.
		String filePath =  Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.app_name) + "/user_profile_pic.jpg";
		File appDir = new File(Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.app_name));
		// mkdir creates only this last folder, which sits directly under external storage.
		if (!appDir.isDirectory())
			appDir.mkdir();
		File file = new File(filePath);
		Uri outputFileUri = Uri.fromFile(file);

		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(takePictureIntent, 1);

	}

	/*---------------------------------------------------------------------------------------
	 Function:-  onActivityResult(int requestCode, int resultCode, Intent data)
	 Description :- Handles result values for all activities which are call from this screen.
	 ---------------------------------------------------------------------------------------*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// invoke when camera option will choose
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				picPath = Environment.getExternalStorageDirectory() + "/"
						+ getString(R.string.app_name) + "/user_profile_pic.jpg";
				// The full-size file is decoded, then cut to a centred 150 by 150 thumbnail before
				// rounding; picPath still names the full file, which is the one uploaded.
				userImage = BitmapFactory.decodeFile(picPath);
				userImage = ThumbnailUtils.extractThumbnail(userImage, 150, 150);
				imgPicture.setImageBitmap(Util.getRoundedCornerImage(userImage));
				picExtension = "jpg";

				// Any non-null tag counts as a chosen picture in onClick.
				imgPicture.setTag(true);

				// invoke when select gallery option
			} else if (requestCode == 0) {
				Uri selectedImage = data.getData();
				// Util.getPath turns the content URI into a file path, and a null path leads to
				// the invalid-image dialog.
				picPath = Util.getPath(this, selectedImage);

				if (picPath != null) {
					String mime = Util.GetMimeType(this, selectedImage);
					// The MIME subtype becomes the extension; for example, "image/png" gives
					// parts[1] = "png".
					String[] parts = mime.split("/");
					File file = new File(picPath);
					userImage = Util.decodeFile(file);
					userImage = ThumbnailUtils.extractThumbnail(userImage, 150,
							150);
					// The extension, image and tag change only when decoding produced a bitmap, so
					// an unreadable file keeps the earlier picture and tag.
					if (userImage != null) {
						picExtension = parts[1];
						imgPicture.setImageBitmap(Util
								.getRoundedCornerImage(userImage));
						imgPicture.setTag(true);
					} else {
						Util.errorDialog(this,
								getString(R.string.invalid_image_message));

					}
				} else {
					Util.errorDialog(this,
							getString(R.string.invalid_image_message));

				}
				// invoke when select avtar option
			} else if (requestCode == 2) {
				// A missing extra gives index 0, the first entry of Constants.AVTARIMAGESID.
				int pos = data.getIntExtra("position", 0);

				Bitmap src = BitmapFactory.decodeResource(getResources(),
						Constants.AVTARIMAGESID[pos]);

				// The avatar is a drawable resource, so it is first written as a PNG file at
				// picPath; the upload then gets a real file as with the other sources. Each choice
				// overwrites avtar.PNG.
				File appDir = new File(Environment.getExternalStorageDirectory()
						+ "/" + getString(R.string.app_name));
				if (!appDir.isDirectory())
					appDir.mkdir();
				picPath = Environment.getExternalStorageDirectory() + "/"
						+ getString(R.string.app_name) + "/avtar.PNG";
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/" + getString(R.string.app_name), "avtar.PNG");
				try (OutputStream outStream = new FileOutputStream(file)) {
					src.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
					// Picture, tag and extension are set only after the file is written, so a
					// write failure shows the error and keeps the earlier choice.
					userImage = ThumbnailUtils.extractThumbnail(src, 150, 150);
					imgPicture.setImageBitmap(Util.getRoundedCornerImage(userImage));
					imgPicture.setTag(true);
					picExtension = "png";
				} catch (Exception e) {
					Util.errorDialog(this,
							getString(R.string.invalid_image_message));

				}
			}

		}
	}

	

	
	/************************************************************************************
	 *Class Name :-SignUpTask.java				     		
	 *Description:-This class is used to registed the user into the system by 
	 *			calling web service.
	 *
	 ************************************************************************************/
	private class SignUpTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		private WSSignUp wsSignUp;
		/**
		 * errorMsg stays empty on full success; any non-empty value makes onPostExecute show it
		 * instead of moving on.
		 */
		private String userName, email, password, gender, looking, status,
				loggingFrom, description, errorMsg = "", userId;

		// Constructor
		public SignUpTask(Context context, String userName, String password,
				String email, String gender, String looking, String status,
				String loggingFrom, String userId, String description) {
			this.context = context;
			this.userName = userName;
			this.password = password;
			this.email = email;
			this.gender = gender;
			this.looking = looking;
			this.status = status;
			this.loggingFrom = loggingFrom;
			this.description = description;
			this.userId = userId;
			// Built in the constructor on the UI thread; its error code and message are read again
			// in onPostExecute after doInBackground.
			wsSignUp = new WSSignUp(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigns the activity's shared dialog. MyProfileTask dismisses it on the success
			// path, and onPostExecute here dismisses it on failure.
			if (context != null)
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Calling signup webserive
			wsSignUp.executeService(userName, email, password, gender, looking,
					status, loggingFrom, userId, description);

			// Only a 200 registration goes on: the analytics event and action tracking fire, then
			// the file at picPath is uploaded with picExtension and the upload_profile_image
			// string. An empty returned address sets the generic failure text; otherwise the
			// address is registered with the service.
			if (wsSignUp.getErrorCode().equals("200")) {
			    mGaTracker.sendEvent("ui_action", "button_press",
		                "signUp_button", null);
			    geowinksApplication.getMobileAppTracker().trackAction("SignUp");
			    TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_SIGNUP_ACTION_ID");
				
				picS3Url=Util.uploadImageOnS3Server(context, picExtension, picPath, getString(R.string.upload_profile_image));

				// if image url is get in response then call image uplod web
				// service
				if (picS3Url.length() > 0) {
					
					wsSignUp.executeImgUploadService(picS3Url);
					if (!wsSignUp.getErrorCode().equals("200")) {
						errorMsg = wsSignUp.getErrorMessage();
					}
				} else {
					errorMsg = getString(R.string.signup_fail_message);

				}
			} else {
				// On a registration failure, the service's own message is passed through.
				errorMsg = wsSignUp.getErrorMessage();

			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The code read here is whatever wsSignUp last recorded. After an image registration,
			// that is the registration's code; a picture the store did not take leaves the code at
			// 200 and sets errorMsg.
			if (wsSignUp.getErrorCode().equals("200") && errorMsg.length() == 0) {
				
				// The progress dialog stays open into MyProfileTask, which dismisses it.
				new MyProfileTask(SignupActivity.this).execute();
			} else {
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Util.errorDialog(context, errorMsg);
			}
		}
	}

	
	/************************************************************************************
	 *Class Name :- MyProfileTask.java				     		
	 *Description:- This class fetches the user's profile after sign up
	 *
	 ************************************************************************************/
	private class MyProfileTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		private WSViewProfile wsViewProfile;

		// Constructor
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

			// Calling get proifle info webservice
			wsViewProfile.executeService();

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// On success this screen finishes and HelpActivity starts with isFromSignUp true.
			// CLEAR_TASK with NEW_TASK makes it the only activity in a fresh task, so Back cannot
			// return to sign-up. On failure the user stays here and sees the service's message.
			if (wsViewProfile.getErrorCode().equals("200")) {
				
				// take to hlep acitivity
				finish();
				Intent intent = new Intent(context, HelpActivity.class);
				intent.putExtra("isFromSignUp", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Util.errorDialog(context, wsViewProfile.getErrorMessage());
			}

		}

	}
	
	/*---------------------------------------------------------------------------------------
	 Function:-  ClickableSpan clickableSpan
	 Description :- To clickable term and condition link
	 ---------------------------------------------------------------------------------------*/
	private ClickableSpan clickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// The terms address comes from a string resource and opens in whatever app handles
			// ACTION_VIEW for it.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_and_condition_link)));
			startActivity(i);
		}
	};
	/************************************************************************************
	 *Class Name :- FetchPicTask.java				     		
	 *Description:- This class will get the social picture url from web and store into sdcard
	 *
	 ************************************************************************************/
	private class FetchPicTask extends AsyncTask<Void, Void, Void> {

		/**
		 * True only when the download reported success; it gates both picPath and the tag.
		 */
		private boolean picSaved;
		private Context context;
		/**
		 * Shadows the activity's dialog field, so this fetch never touches the dialog used by
		 * sign-up.
		 */
		private ProgressDialog mProgressDialog;

		// Constructor
		public FetchPicTask(Context context) {
			this.context = context;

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

			// The extension is the text after the last dot of the address's file name, e.g.
			// ".../photo.jpg?size=big" gives "jpg". A name with no dot is taken as "jpg".
			String picName = String.valueOf(Uri.parse(pictureUrl).getLastPathSegment());
			picExtension = picName.indexOf(".") < 0 ? "jpg" : picName.substring(
					picName.lastIndexOf(".") + 1, picName.length());

			// get picture from web
			userImage = Utility.getBitmap(pictureUrl);
			// store image into sdcard
			picSaved = Utility.downloadImage(pictureUrl, picExtension);
			// picPath is set only on a reported save, to social.<extension> in the Geowinks
			// folder; otherwise the earlier picPath is kept.
			if (picSaved) {
				picPath = Environment.getExternalStorageDirectory()
						+ File.separator + "Geowinks" + File.separator
						+ "social." + picExtension;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The picture is shown whenever a bitmap came back, even if saving failed.
			if (userImage != null) {
				imgPicture.setImageBitmap(Util
						.getRoundedCornerImage(userImage));
			}
			// The tag is set only when the picture was read and saved, so otherwise the image
			// check in onClick asks for one.
			if (picSaved && userImage != null)
				imgPicture.setTag(true);

		}

	}
}
