/*
 * Shows and edits the signed-in user's profile: onCreate loads it through MyProfileTask, which
 * fills the form via setProfileData, and the save button sends the form through EditProfileTask. A
 * new picture comes from the camera, the gallery or a built-in avatar via createDialog and
 * onActivityResult, which leave a local file in picPath and its type in picExtension.
 * EditProfileTask uploads that file, sends the returned key with the profile, clears both fields
 * and reloads the profile with isEdit set. The Facebook and Twitter buttons flip a local flag and
 * post the new share status through SocialSettingsTask, and the change-password dialog runs
 * ChangePasswordTask. The tasks share the activity's fields, including mProgressDialog, which
 * EditProfileTask opens and the follow-up MyProfileTask closes.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.android.FBLogin;
import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.model.MyProfileModel;
import com.vellerix.geowinks.twitter.TwitterApp;
import com.vellerix.geowinks.util.Constants;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSChangePassword;
import com.vellerix.geowinks.webservice.WSEditProfile;
import com.vellerix.geowinks.webservice.WSSocialDetails;
import com.vellerix.geowinks.webservice.WSViewProfile;
import com.vellerix.geowinks.webservice.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MyProfileActivity extends BaseActivity implements OnClickListener {

	private EditText edtUserName;
	private EditText edtEmail;
	
	private ImageView imgPicture;
	private ToggleButton toggleGender;
	private ToggleButton toggleLookingFor;
	private EditText edtDesciption;
	
	private Button btnFacebook;
	private Button btnTwitter;
	private TwitterApp twitterApp;
	
	/**
	 * Latest 150x150 thumbnail of the chosen picture, shown in imgPicture with rounded corners.
	 */
	private Bitmap userImage;
	private FBLogin fbLogin;
	private Facebook mFacebook;
	
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by MyProfileTask and EditProfileTask, so one dialog covers both a save and the
	 * profile reload that follows it.
	 */
	private ProgressDialog mProgressDialog;
	
	private String email = "";
	private String userName = "";
	private String gender = "";
	private String picEncodedString = "";
	private String description = "";
	private String looking = "";
	/**
	 * picExtension and picPath describe a newly chosen picture waiting for upload; EditProfileTask
	 * uploads only when both are non-empty, and a successful save resets both to empty.
	 */
	private String picExtension = "";
	/**
	 * Full URL of the picture the server currently holds; it is passed to the gallery screen and
	 * cut down into storage keys in EditProfileTask.
	 */
	private String profilePic = "";
	private String picPath = "";
	/**
	 * Key of the previous picture, filled in only when a new picture replaces an existing one, and
	 * deleted only after the save succeeds.
	 */
	private String removePicPath = "";
	
	/**
	 * These flags mirror the share status: setProfileData sets them from the server, and the
	 * social buttons flip them.
	 */
	private boolean isTwitterLogin = false;
	private boolean isFacebookLogin = false;
	
	private ProgressBar progress;
	private Context context;
	private DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_activity);
		
		context = this;
		initCompo();
		
		// isEdit is false here, so the task opens its own progress dialog and fills the form when
		// it finishes.
		if(WebService.isNetworkAvailable(this))
			new MyProfileTask(this, false).execute();
		else
			Util.errorDialog(this, getString(R.string.error_internet));
		
		// Restores the stored Facebook session, so isSessionValid in the Facebook button handler
		// reflects an earlier login.
		fbLogin = new FBLogin(this);
		mFacebook = fbLogin.getFacebookInstance();
		SessionStore.restore(mFacebook, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTotalMsg();
	}

	/*************************************************************************
	 * Function to find all the components from xml													
	 ************************************************************************/
	
	private void initCompo(){
		edtUserName =(EditText)findViewById(R.id.myprofile_activity_edt_username);
		edtEmail =(EditText)findViewById(R.id.myprofile_activity_edt_email);
		imgPicture=(ImageView)findViewById(R.id.myprofile_activity_iv_picture);
		toggleGender=(ToggleButton)findViewById(R.id.myprofile_activity_tb_gender);
		toggleLookingFor =(ToggleButton)findViewById(R.id.myprofile_activity_tb_looking_for_sex);
		btnFacebook = (Button)findViewById(R.id.myprofile_activity_btn_facebook);
		btnTwitter = (Button)findViewById(R.id.myprofile_activity_btn_twitter);
		edtDesciption =(EditText)findViewById(R.id.myprofile_activity_edt_description);
		progress = (ProgressBar)findViewById(R.id.progressBar);
		
		imgPicture.setDrawingCacheEnabled(true);
		// While loading, and when the URL is empty, the noimage drawable is shown; the displayer
		// rounds the corners with a radius of 13.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noimage)          // Display Stub Image
		.showImageForEmptyUri(R.drawable.noimage)  // If Empty image found
		.displayer(new RoundedBitmapDisplayer(13))
		.build();
		
		// Used here only to check hasAccessToken before Twitter sharing is turned on.
		twitterApp = new TwitterApp(this, Constants.TWITTER_KEY, Constants.TWITTER_SECRET_KEY);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		
		// Passes the click to BaseActivity's handler first; this switch then handles only this
		// screen's view ids.
		super.onClick(v);
		
		switch(v.getId()){
			
			case R.id.myprofile_activity_iv_picture:
				createDialog();
				break;
			case R.id.myprofile_activity_btn_gallery:
				Intent intent = new Intent(this, ImageGalleryActivity.class);
				intent.putExtra("profile_pic", profilePic);
				startActivity(intent);
				break;
				
			case R.id.myprofile_activity_btn_facebook:
				
				// Turning sharing on needs a valid session; otherwise the user is sent to settings
				// and nothing changes. The flag and icon change before the request is sent, and
				// SocialSettingsTask only reports errors.
				if(!isFacebookLogin){
					
					if(mFacebook.isSessionValid()){
						btnFacebook.setBackgroundResource(R.drawable.myprofile_facebook_icon_selected);
						isFacebookLogin = true;
						updateSocialStatus("1", "f");
					}else{
						Util.errorSocialDialog(this, getString(R.string.login_from_settings_message));
					}
				}else{
					isFacebookLogin = false;
					btnFacebook.setBackgroundResource(R.drawable.myprofile_facebook_icon);
					updateSocialStatus("0", "f");
				}
				
				break;
			case R.id.myprofile_activity_btn_twitter:
				
				// Same flow as Facebook, with a stored Twitter access token as the condition for
				// turning sharing on.
				if(!isTwitterLogin){
					
					if(twitterApp.hasAccessToken()){
						isTwitterLogin = true;
						btnTwitter.setBackgroundResource(R.drawable.myprofile_twitter_icon_selected);
						updateSocialStatus("1", "t");
					}else{
						Util.errorSocialDialog(this, getString(R.string.login_from_settings_message));
					}
				}else{
					isTwitterLogin = false;
					updateSocialStatus("0", "t");
					btnTwitter.setBackgroundResource(R.drawable.myprofile_twitter_icon);
				}
				
				break;
			case R.id.myprofile_activity_btn_change_pwd:
				openChangePasswordDialog(this);
				break;
				
			case R.id.myprofile_activity_btn_save:
				
				if(WebService.isNetworkAvailable(this)){
					
					userName = edtUserName.getText().toString().trim();
					email = edtEmail.getText().toString().trim();
					
					// Checked maps to "M" and unchecked to "F", the same mapping setProfileData
					// uses when filling the toggles.
					if(toggleGender.isChecked())
						gender = "M";
					else
						gender = "F";
					
					if(toggleLookingFor.isChecked())
						looking = "M";
					else
						looking = "F";
					
					description = edtDesciption.getText().toString().trim();
					
					// The image tag works as a "has picture" flag, set by setProfileData or by a
					// successful pick in onActivityResult, so a save needs a name, an email and a
					// picture.
					if(userName.length() != 0 && email.length() != 0 && imgPicture.getTag() != null){
						
						// The task reads picPath, picExtension, picEncodedString and profilePic
						// straight from the activity fields, not from the arguments passed here.
						if(Util.validateEmail(email))
							new EditProfileTask(this, userName, email, gender, looking, description, picExtension, picEncodedString).execute();
						else
							Util.errorDialog(this, getString(R.string.signup_info_validation_email));
						
					}else
						Util.errorDialog(this, getString(R.string.signup_info_validation_msg));
					
				}else
					Util.errorDialog(this, getString(R.string.error_internet));
				
				break;
				
			default:
				break;
		}
	}
	
	/*************************************************************************************
	 * Function to set my profile data
	 ************************************************************************************/

	private void setProfileData(MyProfileModel myProfileModel){
		
		// The server may send the literal string "null"; both it and a Java null leave the field
		// as it is.
		if(myProfileModel.getUserName() != null && !myProfileModel.getUserName().equals("null"))
			edtUserName.setText(myProfileModel.getUserName());
		
		if(myProfileModel.getEmailId() != null && !myProfileModel.getEmailId().equals("null"))
			edtEmail.setText(myProfileModel.getEmailId());
		
		if(myProfileModel.getDescription() != null && !myProfileModel.getDescription().equals("null"))
			edtDesciption.setText(myProfileModel.getDescription());
		
		if(myProfileModel.getGender() != null && !myProfileModel.getGender().equals("null")){
			// "m" or "M" checks the toggle; any other value unchecks it.
			if(myProfileModel.getGender().equalsIgnoreCase("m"))
				toggleGender.setChecked(true);
			else
				toggleGender.setChecked(false);
		}
		
		if(myProfileModel.getSeeking() != null && !myProfileModel.getSeeking().equals("null")){
			if(myProfileModel.getSeeking().equalsIgnoreCase("m"))
				toggleLookingFor.setChecked(true);
			else
				toggleLookingFor.setChecked(false);
		}
		
		if(myProfileModel.getProfilePic() != null && !myProfileModel.getProfilePic().equals("null")){
			
			// The tag is set as soon as a URL is present, whether or not the image then loads.
			imgPicture.setTag(true);
			profilePic = myProfileModel.getProfilePic();
			// The listener shows the progress bar when loading starts and hides it in each of the
			// three ending callbacks.
			imageLoader.displayImage(myProfileModel.getProfilePic(), imgPicture, options, new ImageLoadingListener(){
				
				public void onLoadingStarted(String imageUri, View view) {
					progress.setVisibility(View.VISIBLE);
				}
				
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progress.setVisibility(View.INVISIBLE);
				}
				
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progress.setVisibility(View.INVISIBLE);
				}
				
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		if(myProfileModel.getFbStatus() != null && !myProfileModel.getFbStatus().equals("null")){
			
			// Only "1" turns the icon and flag on; any other value leaves them in their starting
			// off state.
			if(myProfileModel.getFbStatus().equals("1")){
				
				btnFacebook.setBackgroundResource(R.drawable.myprofile_facebook_icon_selected);
				isFacebookLogin = true;
			}
		}
		
		if(myProfileModel.getTwitterStatus() != null && !myProfileModel.getTwitterStatus().equals("null")){
			
			if(myProfileModel.getTwitterStatus().equals("1")){
				
				btnTwitter.setBackgroundResource(R.drawable.myprofile_twitter_icon_selected);
				isTwitterLogin = true;
			}
		}
	}

	private void createDialog() {
		
		// The item order fixes the indexes used below: 0 camera, 1 gallery, 2 avatar.
		final CharSequence[] items = { getString(R.string.camera_label), getString(R.string.gallery_label), getString(R.string.avtar_label) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_label));

		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int item) {
				
				if (item == 0) {
					dialog.dismiss();
					takePicture();
				} else if (item == 1) {
					dialog.dismiss();
					pickGallery();
				}else if (item == 2) {
					dialog.dismiss();
					Intent intent = new Intent(MyProfileActivity.this, AvtarImageActivity.class);
					// Request code 2; AvtarImageActivity returns the chosen avatar as a "position"
					// extra.
					startActivityForResult(intent, 2);
				}
			}

		}).show();
	}

	public void pickGallery() {
		
		// Request code 0; the result data carries the content URI of the picked image.
		startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 0);
	
	}

	public void takePicture() {
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// onActivityResult rebuilds this same path for request code 1, so the two must stay
		// identical.
		String filePath = Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/user_profile_pic.jpg";
		
		File f=new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name));
		
		// mkdir creates only this last folder, directly under the external storage root.
		if(!f.isDirectory())
			f.mkdir();
		 
		File photo = new File(filePath);
		Uri uri = Uri.fromFile(photo);
		// With EXTRA_OUTPUT the camera writes the full image to the file, so the request-code-1
		// branch reads the file rather than the returned intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraIntent, 1);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving the earlier picture, picPath and picExtension
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			
			if (requestCode == 1) {
				
				picPath = Environment.getExternalStorageDirectory() + "/"+getString(R.string.app_name)+"/user_profile_pic.jpg";
				
				// extractThumbnail scales and center-crops the decoded file to 150x150; a null
				// result means the file could not be decoded.
				userImage = ThumbnailUtils.extractThumbnail(Util.decodeFile(new File(picPath)), 150, 150);
				
				if(userImage != null){
					imgPicture.setImageBitmap(Util.getRoundedCornerImage(userImage));
					
					// Camera pictures are always saved as jpg, so the extension is fixed.
					picExtension = "jpg";
					imgPicture.setTag(true);
				}else{
					Util.errorDialog(this, getString(R.string.invalid_image_message));
				}
			
			}else if (requestCode == 0) {
				
				Uri imageUri = data.getData();
				// Util.getPath turns the content URI into a file path; a null path ends in the
				// invalid-image dialog.
				picPath = Util.getPath(this, imageUri);
				
				if(picPath != null){
					// The MIME type's second part becomes the extension, for example "image/png"
					// splits into "image" and "png", giving picExtension "png".
					String[] mimeTypeParts = Util.GetMimeType(this, imageUri).split("/");
					
					userImage = ThumbnailUtils.extractThumbnail(Util.decodeFile(new File(picPath)), 150, 150);
					
					if(userImage != null){
					
						imgPicture.setImageBitmap(Util.getRoundedCornerImage(userImage));
						imgPicture.setTag(true);
						picExtension = mimeTypeParts[1];
					}else{
						Util.errorDialog(this, getString(R.string.invalid_image_message));
					}
				}else{
					Util.errorDialog(this, getString(R.string.invalid_image_message));
				}
				
			}
			else if (requestCode == 2) {
				
			    // Indexes Constants.AVTARIMAGESID; a missing extra falls back to 0, the first
			    // avatar.
			    int position = data.getIntExtra("position", 0);
			    
			    picExtension = "png";
			    
			    Bitmap image = BitmapFactory.decodeResource(getResources(), Constants.AVTARIMAGESID[position]);
			    File f=new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name));
				
				if(!f.isDirectory())
					f.mkdir();
	
				// The avatar is written to a file so EditProfileTask can upload it by path, like a
				// camera or gallery picture.
				picPath = Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/avtar.PNG";
				File photo = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name), "avtar.PNG");
				
				try (OutputStream outStream = new FileOutputStream(photo)) {
					
					// PNG is lossless, so Android ignores the quality value 100.
					image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
					
					userImage = ThumbnailUtils.extractThumbnail(image, 150, 150);
					imgPicture.setImageBitmap(Util.getRoundedCornerImage(userImage));
					imgPicture.setTag(true);
					picExtension = "png";
			    } catch(Exception e) {
			    	
			    	// Any failure while writing the file shows the invalid-image dialog, and the
			    	// displayed picture and tag stay as they were.
			    	Util.errorDialog(this, getString(R.string.invalid_image_message));
			    }
			}
		}
	}
	
	public void openChangePasswordDialog(final Context context){
		
		final Dialog dialogView = new Dialog(context, R.style.ShareDialog);
		// requestFeature must run before setContentView, or the window throws.
		dialogView.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.change_password);
		dialogView.setCancelable(true);
		
		Button btnOk = (Button)dialogView.findViewById(R.id.change_password_btn_ok); 
		Button btnCancel = (Button)dialogView.findViewById(R.id.change_password_btn_cancel); 
		
		final EditText edtCnfmPwd = (EditText)dialogView.findViewById(R.id.change_password_ed_confm_pwd);
		final EditText edtOldPwd = (EditText)dialogView.findViewById(R.id.change_password_ed_old_pwd);
		final EditText edtNewPwd = (EditText)dialogView.findViewById(R.id.change_password_ed_new_pwd);
		
		btnOk.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				String cnfmPwd = edtCnfmPwd.getText().toString().trim();
				String oldPwd = edtOldPwd.getText().toString().trim();
				String newPwd = edtNewPwd.getText().toString().trim();
				
				if(WebService.isNetworkAvailable(context)){
					if(cnfmPwd.length() != 0 && oldPwd.length() != 0 && newPwd.length() != 0){
						
						// Only the new and confirmed passwords are compared here; the old one is
						// checked by the server.
						if(newPwd.equals(cnfmPwd))
							new ChangePasswordTask(context, oldPwd, newPwd).execute();
						else
							Util.errorDialog(context, getString(R.string.change_pwd_not_match_validation));
					
					}else{
						Util.errorDialog(context, getString(R.string.signup_info_validation_msg));
					}
				}else{
					Util.errorDialog(context, getString(R.string.error_internet));
				}
				// The dialog closes after OK in every branch, validation errors included, so the
				// user must open it again and retype all three fields.
				dialogView.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		dialogView.show();
	}
		
		/*************************************************************************************
		 * Task to change the password
		 ************************************************************************************/

		private class ChangePasswordTask extends AsyncTask<Void, Void, Void>{

			private WSChangePassword wsChangePassword;
			private Context context;
			private ProgressDialog mProgress;
			private String oldPwd;
			private String newPwd;

			public ChangePasswordTask(Context context, String oldPwd, String newPwd){

				this.context = context;
				this.oldPwd = oldPwd;
				this.newPwd = newPwd;
				wsChangePassword = new WSChangePassword(context);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created only for a non-null context, and onPostExecute calls it
				// unconditionally.
				if(context!=null)
					mProgress = ProgressDialog.show(context, "", context.getString(R.string.please_wait)); 
			}
			
			protected Void doInBackground(Void... params) {
				wsChangePassword.executeService(oldPwd, newPwd);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if(mProgress.isShowing()){
					mProgress.dismiss();
				}

				// "200" shows the server's message as a toast, "104" shows a local
				// wrong-old-password message, and any other code shows the server's error message.
				if(wsChangePassword.getErrorCode().equals("200")){
					Toast.makeText(context, wsChangePassword.getMessage(), Toast.LENGTH_SHORT).show();
				}else if(wsChangePassword.getErrorCode().equals("104")){
					Util.errorDialog(context, getString(R.string.old_pwd_validation_msg));
				}else{
					Util.errorDialog(context, wsChangePassword.getErrorMessage());
				}
			}
		}
		
		/**
		 * Loads the profile; with isEdit false it fills the form, and with isEdit true it runs
		 * after a save and only refreshes stored values.
		 */
		private class MyProfileTask extends AsyncTask<Void, Void, MyProfileModel>{

			private WSViewProfile wsMyProfile;
			private Context context;
			private boolean isEdit;

			public MyProfileTask(Context context, boolean isEdit){

				this.context = context;
				wsMyProfile = new WSViewProfile(context);
				this.isEdit = isEdit;
			}

			protected void onPreExecute() {
				super.onPreExecute();
				// With isEdit true no dialog is opened here; onPostExecute then dismisses the one
				// EditProfileTask left open.
				if(context!=null && !isEdit){
					mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait)); 
				}
			}

			protected MyProfileModel doInBackground(Void... params) {
				return wsMyProfile.executeService();
			}

			protected void onPostExecute(MyProfileModel result) {
				super.onPostExecute(result);

				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}

				if(wsMyProfile.getErrorCode().equals("200")){
					
					if(!isEdit){
						setProfileData(result);
					}else{
						// After a save the form is not refilled; setUserProfile is the
						// BaseActivity helper, and profilePic takes the new URL so the next save
						// and the gallery use it.
						setUserProfile();
						
						if(result.getProfilePic() != null && !result.getProfilePic().equals("null"))
							profilePic = result.getProfilePic();
					}
				}else{
					Util.errorDialog(context, wsMyProfile.getErrorMessage());
				}
			}
		}
		
		/*************************************************************************************
		 * Task to upload the picture and save the profile
		 ************************************************************************************/

		private class EditProfileTask extends AsyncTask<Void, Void, Void>{

			private WSEditProfile wsEditProfile;
			private Context context;
			private String userName, email, gender, looking;
			private String description;

			public EditProfileTask(Context context, String userName, String email, String gender, String looking, String description, String pictureExtension, String pictureString){

				this.context = context;
				this.userName = userName;
				this.email = email;
				this.gender = gender;
				this.looking = looking;
				this.description = description;
				
				wsEditProfile = new WSEditProfile(context);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				if(context!=null)
					mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait)); 
			}

			protected Void doInBackground(Void... params) {
				String picKey;
				// An upload happens only when a new picture was picked since the last successful
				// save.
				if(picPath.length() > 0 && picExtension.length() > 0){
					
					if(profilePic.length() > 0){
						// Both branches strip the live_image_url prefix from profilePic: with a
						// 20-character prefix and a 35-character URL, this branch skips one extra
						// separator and keeps characters 21 to 34 as the key to delete, while the
						// no-upload branch below starts at 20 and keeps the separator in picKey.
						removePicPath = profilePic.substring(getString(R.string.live_image_url).length()+1, profilePic.length());
					}
					
					// The key that the upload returns is what gets sent to the profile service.
					picKey = Util.uploadImageOnS3Server(context, picExtension, picPath, context.getString(R.string.upload_profile_image));
				}
				else
					picKey = profilePic.substring(getString(R.string.live_image_url).length(), profilePic.length());
				
				// Runs on the background thread, so the profile is sent only after the upload has
				// returned its key.
				wsEditProfile.executeService(userName, email, gender, looking, description, picEncodedString, picKey);
				
				// The old picture is deleted only after the server accepts the new profile, so a
				// failed save still points at a picture that exists.
				if(wsEditProfile.getErrorCode().equals("200") && removePicPath.length() > 0)
					Util.removeImageFromS3Server(context, removePicPath);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// On success, clearing picPath and picExtension makes the next save without a new
				// pick reuse the current key; the reload then closes the progress dialog that is
				// still open.
				if(wsEditProfile.getErrorCode().equals("200")){
					Util.errorDialog(context, getString(R.string.myprofile_activity_upadte_profile_msg));
					picPath = "";
					picExtension = "";
					
					if(WebService.isNetworkAvailable(MyProfileActivity.this))
						new MyProfileTask(MyProfileActivity.this, true).execute();
					else{
						// Without a network the reload does not run, so the dialog is closed here
						// instead.
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						Util.errorDialog(MyProfileActivity.this, getString(R.string.error_internet));
					}
				}else{
					if(mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					Util.errorDialog(context, wsEditProfile.getErrorMessage());
				}
			}
		}
		
		/*****************************************************************
		 * Settings for social links
		 ****************************************************************/
		
		private class SocialSettingsTask extends AsyncTask<Void, Void, Void>{

			private WSSocialDetails wsSocialDetails;
			private Context context;
			/**
			 * This task keeps its own dialog field, separate from the activity's mProgressDialog.
			 */
			private ProgressDialog mProgressDialog;
			private String status, type, link;

			public SocialSettingsTask(Context context, String status, String type, String link){
				this.context = context;
				this.status = status;
				this.type = type;
				this.link = link;
				wsSocialDetails = new WSSocialDetails(context);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				if(context!=null)
					mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
			}

			protected Void doInBackground(Void... params) {
				wsSocialDetails.executeService(status, type, link);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}

				// Success is silent; only a non-"200" code produces an error dialog.
				if(!wsSocialDetails.getErrorCode().equals("200"))
					Util.errorDialog(context, wsSocialDetails.getErrorMessage());
			}
		}
		
		private void updateSocialStatus(String status, String type){
			
			if(WebService.isNetworkAvailable(this)){
				
				String link = "";
				// The links come from the app's private preferences file named after app_name.
				SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
				
				if(type.equals("t"))
					link = sp.getString(context.getString(R.string.shared_twitter_link), "");
				else
					link = sp.getString(context.getString(R.string.shared_facebook_link), "");
				
				// Turning sharing off always sends an empty link, whatever is stored.
				if(status.equals("0"))
					link = "";
				
				new SocialSettingsTask(this, status, type, link).execute();
			}else{
				Util.errorDialog(this, getString(R.string.error_internet));
			}
		}
		
		@Override
		public void onBackPressed() {
			// Back does not finish the activity; it shows the quit alert instead.
			Util.displayQuitAlert(this);
		}
	}
