/*
 * Shows a picture gallery as a horizontal strip with a large zoomable preview. For the user's own
 * gallery, it also lets them delete pictures and add new ones from the camera or the device
 * gallery, then upload the new ones in one batch on save. imageURL holds every shown entry in
 * order: an optional profile picture, then server-backed pictures, then local picks not yet saved.
 * viewGalleryImageURL holds one model per server-backed entry at the same indices, with a null for
 * the profile picture, and imagePath holds the local picks' file URIs. The fetch, remove and add
 * tasks change these lists in onPostExecute, then refresh the adapter, the add button and the
 * empty-gallery message.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellerix.geowinks.common.ZoomableImageView;
import com.vellerix.geowinks.model.ProfileGalleryModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSUpdateUserGallery;
import com.vellerix.geowinks.webservice.WSViewGallery;
import com.vellerix.geowinks.webservice.WebService;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as its own strip selection listener and button click handler; onClick dispatches on the
 * add and save button ids.
 */
public class ImageGalleryActivity extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	private ZoomableImageView imgSelected;
	private Gallery gallery;
	private ImageGalleryAdapter imageAdapter;
	private ImageButton btnAdd;
	private ImageButton btnSave;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ArrayList<String> imageURL, imagePath, uploadImagePath;
	/**
	 * Index-aligned with the first entries of imageURL, so any position below its size is a
	 * server-backed picture that must be deleted through the web service.
	 */
	private ArrayList<ProfileGalleryModel> viewGalleryImageURL;
	private String profilePic;
	private TextView txtNoData;
	/**
	 * Seconds-since-epoch string chosen when the camera starts; onActivityResult rebuilds the
	 * capture file path from it.
	 */
	private String ts;
	/**
	 * An empty value means the user's own gallery, which shows the add, save and delete controls.
	 */
	private String viewUserId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_activity);
		// Must run before the fetch below, because it sets viewUserId and creates the lists that
		// the fetch task appends to.
		initCompo();
		// The camera may outlive this screen; ts names the file it writes to.
		if (savedInstanceState != null)
			ts = savedInstanceState.getString("ts");

		// Failed, empty or still-loading images all show the noimage drawable; RGB_565 uses 2
		// bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		if (WebService.isNetworkAvailable(ImageGalleryActivity.this)) {
			new AsyncTaskFetchProfileImage(this, viewUserId).execute();
		} else {
			Util.errorDialog(ImageGalleryActivity.this,
					getString(R.string.error_internet));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ts", ts);
	}

	private void initCompo() {
		imgSelected = (ZoomableImageView) findViewById(R.id.image);
		gallery = (Gallery) findViewById(R.id.gallery);
		btnAdd = (ImageButton) findViewById(R.id.image_gallery_activity_btn_add);
		btnSave = (ImageButton) findViewById(R.id.image_gallery_activity_btn_save);
		txtNoData = (TextView) findViewById(R.id.image_gallery_activity_txt_message);

		imageURL = new ArrayList<String>();
		imagePath = new ArrayList<String>();
		uploadImagePath = new ArrayList<String>();
		viewGalleryImageURL = new ArrayList<ProfileGalleryModel>();
		imageAdapter = new ImageGalleryAdapter();

		// When another user's gallery is shown, add and save are hidden, so the gallery is
		// read-only.
		if (getIntent().getExtras() != null
				&& getIntent().hasExtra("view_user_id")) {
			viewUserId = getIntent().getStringExtra("view_user_id");
			if (viewUserId != null && viewUserId.length() != 0) {
				btnAdd.setVisibility(View.GONE);
				btnSave.setVisibility(View.GONE);
			}
		}
		if (getIntent().getExtras() != null
				&& getIntent().hasExtra("profile_pic")) {
			// The literal string "null" is treated like a missing extra; a real picture takes
			// index 0 in both lists, with a null model so that later server entries keep matching
			// indices.
			profilePic = getIntent().getStringExtra("profile_pic");
			if (profilePic != null && !profilePic.equals("null")
					&& profilePic.length() > 0) {
				imageURL.add(profilePic);
				viewGalleryImageURL.add(0, null);
			}
		}
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(this);
		// Tapping a thumbnail reloads the preview from the same URL list the adapter uses.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				imageLoader.displayImage(imageURL.get(position), imgSelected,
						options);
			}
		});

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The stub clears the previous preview while the new image loads.
		imgSelected.setImageResource(R.drawable.ic_stub);
		imageLoader.displayImage(imageURL.get(position), imgSelected, options);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Asks for confirmation before deleting the entry at position. Server-backed entries are
	 * handed to RemoveUserGalleryTask, which updates the lists only after the server confirms.
	 * Local picks are removed from imagePath and imageURL at once.
	 */
	private void showAlert(final int position) {

		AlertDialog alertDialog = new AlertDialog.Builder(
				ImageGalleryActivity.this).create();
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(getString(R.string.remove_gallery_image_message));
		alertDialog.setButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int j = -1;
						if (position < viewGalleryImageURL.size()) {
							if (WebService
									.isNetworkAvailable(ImageGalleryActivity.this)) {
								new RemoveUserGalleryTask(
										ImageGalleryActivity.this,
										viewGalleryImageURL.get(position)
												.getId(),
										viewGalleryImageURL.get(position)
												.getUrl(), position).execute();
							} else {
								Util.errorDialog(
										ImageGalleryActivity.this,
										getString(R.string.error_internet));
							}
						} else {

							// The local entry is found in imagePath by its URI, since the indices
							// of imagePath and imageURL differ by the count of entries before the
							// picks.
							j = imagePath.indexOf(imageURL.get(position));
							imagePath.remove(j);
							imageURL.remove(position);
							imageAdapter.notifyDataSetChanged();
							// If the last entry was removed, nothing moves into its slot and the
							// preview is cleared; otherwise the entry that shifted into position
							// is shown. For example, removing position 4 of 5 leaves size 4, so
							// the preview clears.
							if (imageURL.size() == position) {
								imgSelected.setImageBitmap(null);
								if (imageURL.size() == 0) {
									txtNoData.setVisibility(View.VISIBLE);
									txtNoData
											.setText(getString(R.string.no_gallery_images_message));
								}
							} else {
								imgSelected.setImageBitmap(null);
								imageLoader.displayImage(imageURL.get(position),
										imgSelected, options);
							}
						}
						// For a server-backed delete, the lists are still unchanged here;
						// RemoveUserGalleryTask sets the add button again after a successful
						// removal.
						if (imageURL.size() < 10
								&& btnAdd.getVisibility() == View.GONE) {
							btnAdd.setVisibility(View.VISIBLE);
						} else if (imageURL.size() == 10
								&& btnAdd.getVisibility() == View.VISIBLE) {
							btnAdd.setVisibility(View.GONE);
						}

					}
				});

		alertDialog.setButton2(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Offers camera or device gallery. Both paths refuse once ten entries are shown, which is the
	 * same limit that hides the add button.
	 */
	private void createDialog() {
		final CharSequence[] items = {
				getString(R.string.camera_label),
				getString(R.string.gallery_label) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_label));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					dialog.dismiss();
					if (imageURL.size() < 10) {
						takePicture();
					} else {
						Util.errorDialog(
								ImageGalleryActivity.this,
								getString(R.string.maximum_gallery_image_message));
					}
				} else if (item == 1) {
					dialog.dismiss();
					if (imageURL.size() < 10) {
						pickGallery();
					} else {
						Util.errorDialog(
								ImageGalleryActivity.this,
								getString(R.string.maximum_gallery_image_message));
					}
				}
			}

		}).show();
	}

	/* Intent to select image from Gallery */
	public void pickGallery() {
		// using MediaStore class

		startActivityForResult(Intent.createChooser(new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				"Select Picture"), 0);
	}

	public void takePicture() {

		// using current timestamp create file into <app name>/Gallery directory
		Long tsLong = System.currentTimeMillis() / 1000;
		// ts is kept in a field and saved in onSaveInstanceState, because the result callback has
		// only the request code and must rebuild this same path.
		ts = tsLong.toString();

		// using MediaStore class
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String outputPath = Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.app_name) + "/Gallery/" + ts + ".jpg";
		File appDir = new File(Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.app_name));
		String GalleryOutputPath = Environment.getExternalStorageDirectory()
				+ "/" + getString(R.string.app_name) + "/Gallery";
		File galleryDir = new File(GalleryOutputPath);

		// The app folder and its Gallery subfolder are created one level at a time, since mkdir
		// makes a single directory.
		if (!appDir.isDirectory()) {
			appDir.mkdir();
			galleryDir.mkdir();
		} else if (!galleryDir.isDirectory()) {
			galleryDir.mkdir();
		}
		File photo = new File(outputPath);
		Uri outputFileUri = Uri.fromFile(photo);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// Request code 1 marks a camera capture, and 0 marks a gallery pick in onActivityResult.
		startActivityForResult(cameraIntent, 1);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// add captured image to the gallery list
				String outputPath = Environment.getExternalStorageDirectory()
						+ "/" + getString(R.string.app_name) + "/Gallery/" + ts
						+ ".jpg";
				if (Util.getSize(outputPath) < 3) {
					imageURL.add("file:///" + outputPath);
					imagePath.add("file:///" + outputPath);
					imageAdapter.notifyDataSetChanged();
				} else {
					Util.errorDialog(ImageGalleryActivity.this,
							getString(R.string.larger_than_three_mb_gallery_image_message));
				}

			} else if (requestCode == 0) {
				Uri uri = data.getData();
				// Util.getPath turns the content Uri into a file path; a null or missing file
				// gives the invalid-image message.
				String outputPath = Util.getPath(this, uri);

				if (outputPath != null && new File(outputPath).exists()) {
					if (Util.getSize(outputPath) < 3) {
						imageURL.add("file:///" + outputPath);
						imagePath.add("file:///" + outputPath);
						imageAdapter.notifyDataSetChanged();
					} else {
						Util.errorDialog(
								ImageGalleryActivity.this,
								getString(R.string.larger_than_three_mb_gallery_image_message));
					}

				} else {
					Util.errorDialog(ImageGalleryActivity.this,
							getString(R.string.invalid_image_message));
				}
			}
			// Reaching ten hides the add button; reaching one means the first image was just
			// added, so the empty message is hidden.
			if (imageURL.size() == 10) {
				btnAdd.setVisibility(View.GONE);
			} else if (imageURL.size() == 1) {
				txtNoData.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_gallery_activity_btn_add:
			createDialog();
			break;
		case R.id.image_gallery_activity_btn_save:
			// Saving needs an entry and fewer server-backed entries than shown ones, meaning at
			// least one local image is pending.
			if (imageURL.size() > 0
					&& viewGalleryImageURL.size() != imageURL.size()) {
				if (WebService.isNetworkAvailable(this)) {
					new AddUserGalleryTask(this).execute();
				} else {
					Util.errorDialog(this, getString(R.string.error_internet));
				}
			} else {
				Util.errorDialog(this,
						getString(R.string.no_gallery_image_select_validation));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Binds each imageURL entry to a thumbnail row; getItem and getItemId simply return the
	 * position.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageURL.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View finalView = convertView;
			if (finalView == null) {
				finalView = getLayoutInflater().inflate(
						R.layout.item_gallery_image, parent, false);
			}
			ImageView imgDelete = (ImageView) finalView
					.findViewById(R.id.imgDelete);
			ImageView imgImage = (ImageView) finalView.findViewById(R.id.image);

			imageLoader.displayImage(imageURL.get(position), imgImage, options);

			// Deletion is offered only in the user's own gallery and never at position 0.
			if (viewUserId.length() == 0 && position != 0) {
				imgDelete.setVisibility(View.VISIBLE);
			} else {
				imgDelete.setVisibility(View.GONE);
			}
			// The listener is set on every bind, so a recycled row deletes its current position
			// rather than the one it was first built for.
			imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlert(position);

				}
			});
			return finalView;

		}
	}

	/**
	 * Loads the gallery for viewUserId in the background with a progress dialog, then appends the
	 * returned pictures after any profile picture already in the lists.
	 */
	public class AsyncTaskFetchProfileImage extends
			AsyncTask<Void, Void, ArrayList<ProfileGalleryModel>> {

		private Context context;
		private WSViewGallery wsViewGallery;
		private String viewUserId;
		private ProgressDialog mProgressDialog;

		public AsyncTaskFetchProfileImage(Context mContext, String viewUserId) {
			context = mContext;
			wsViewGallery = new WSViewGallery(context);
			this.viewUserId = viewUserId;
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
		protected ArrayList<ProfileGalleryModel> doInBackground(Void... params) {
			return wsViewGallery.executeService(viewUserId);
		}

		@Override
		protected void onPostExecute(final ArrayList<ProfileGalleryModel> result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// On "200", at ten or more entries the add button is hidden. Otherwise the message
			// depends on whose gallery this is and on whether a profile picture was already shown.
			if (wsViewGallery.getErrorCode().equals("200")) {
				if (result != null) {
					// Only entries with a non-empty URL go into both lists, which keeps
					// viewGalleryImageURL index-aligned with imageURL.
					for (int i = 0; i < result.size(); i++) {
						if (result.get(i).getUrl() != null
								&& result.get(i).getUrl().length() > 0) {
							viewGalleryImageURL.add(result.get(i));
							imageURL.add(result.get(i).getUrl());
						}
					}
				}

				imageAdapter.notifyDataSetChanged();

				if (imageURL.size() == 10) {
					btnAdd.setVisibility(View.GONE);
				} else if (imageURL.size() > 10) {
					btnAdd.setVisibility(View.GONE);
				}
				txtNoData.setVisibility(View.GONE);
			} else if (!(viewUserId.length() == 0)) {
				txtNoData.setVisibility(View.VISIBLE);
				txtNoData.setText(getString(R.string.no_gallery_message));
			} else if (imageURL.size() == 0) {
				txtNoData.setVisibility(View.VISIBLE);
				txtNoData.setText(getString(R.string.no_gallery_images_message));
			} else if (imageURL.size() != 0) {
				txtNoData.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Deletes one server-backed picture: first through the gallery web service, then its stored
	 * file by path. On success, it removes position from both aligned lists.
	 */
	private class RemoveUserGalleryTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private ProgressDialog mProgressDialog;
		private WSUpdateUserGallery wsUpdateUserGallery;
		private String url, imageId;
		private int position;

		public RemoveUserGalleryTask(Context context, String imageId,
				String url, int position) {
			this.context = context;
			wsUpdateUserGallery = new WSUpdateUserGallery(context);
			this.url = url;
			this.imageId = imageId;
			this.position = position;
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
			wsUpdateUserGallery.executeRemoveService(imageId);
			// The stored path is the URL after the live_image_url prefix and one separator
			// character. For example, with a 10-character prefix, "<10 chars>/g/a.jpg" yields
			// "g/a.jpg". It is computed before the result check.
			String removePicPath = url.substring(
					getString(R.string.live_image_url).length() + 1,
					url.length());
			if (wsUpdateUserGallery.getErrorCode().equals("200")
					&& removePicPath.length() > 0) {
				Util.removeImageFromS3Server(context, removePicPath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (wsUpdateUserGallery.getErrorCode().equals("200")) {
				// Both lists drop the same index, which keeps them aligned; the preview then
				// follows the same last-position rule as a local delete.
				imageURL.remove(position);
				viewGalleryImageURL.remove(position);
				imageAdapter.notifyDataSetChanged();
				if (imageURL.size() < 10) {
					btnAdd.setVisibility(View.VISIBLE);
				} else if (imageURL.size() == 10) {
					btnAdd.setVisibility(View.GONE);
				}

				if (imageURL.size() == position) {
					imgSelected.setImageBitmap(null);
					if (imageURL.size() == 0) {
						txtNoData.setVisibility(View.VISIBLE);
						txtNoData
								.setText(getString(R.string.no_gallery_images_message));
					}
				} else {
					imgSelected.setImageBitmap(null);
					imageLoader.displayImage(imageURL.get(position), imgSelected,
							options);
				}

			} else {
				Util.errorDialog(context, wsUpdateUserGallery.getErrorMessage());
			}
		}
	}

	/**
	 * Uploads every local pick to storage, registers the returned paths with the gallery service,
	 * and then swaps the local entries for the server's models.
	 */
	private class AddUserGalleryTask extends
			AsyncTask<Void, Void, ArrayList<ProfileGalleryModel>> {

		private Context context;
		private ProgressDialog mProgressDialog;
		private WSUpdateUserGallery wsUpdateUserGallery;

		public AddUserGalleryTask(Context context) {
			this.context = context;
			wsUpdateUserGallery = new WSUpdateUserGallery(context);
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
		protected ArrayList<ProfileGalleryModel> doInBackground(Void... params) {

			// Each save sends only the images it uploads itself.
			uploadImagePath.clear();
			// Only entries past the server-backed ones are local picks, so the loop starts at
			// viewGalleryImageURL.size(). Only the picks in imagePath are uploaded, the ones that
			// onPostExecute removes; the profile picture is never among them.
			for (int i = viewGalleryImageURL.size(); i < imageURL.size(); i++) {
				if (imagePath.contains(imageURL.get(i))) {
					String filePath = imageURL.get(i).substring(8,
							imageURL.get(i).length());
					String uploadPath = Util.uploadImageOnS3Server(
							context,
							imageURL.get(i).substring(
									imageURL.get(i).lastIndexOf(".") + 1,
									imageURL.get(i).length()),
							filePath,
							context.getString(R.string.upload_gallery_image));
					uploadImagePath.add(uploadPath);
				}
			}

			// The second argument is the count of server-backed entries, including any profile
			// placeholder, minus one.
			ArrayList<ProfileGalleryModel> result = wsUpdateUserGallery
					.executeAddService(uploadImagePath, viewGalleryImageURL
							.size() - 1);

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ProfileGalleryModel> result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (wsUpdateUserGallery.getErrorCode().equals("200")) {
				// After a successful save, the whole app Gallery folder of camera captures is
				// deleted, even when the result list is null.
				String GalleryOutputPath = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getString(R.string.app_name) + "/Gallery";
				File file = new File(GalleryOutputPath);
				Util.deleteRecursive(file);

				if (result != null) {

					int j = -1;
					// Local picks are removed first, so imageURL shrinks back to the length of
					// viewGalleryImageURL before new models are appended to both. For example,
					// profile + 2 server + 2 local gives 5 and 3; removal gives 3 and 3, and two
					// returned models give 5 and 5.
					for (int i = 0; i < imagePath.size(); i++) {
						j = imageURL.indexOf(imagePath.get(i));
						imageURL.remove(j);
					}
					imagePath.clear();
					for (int i = 0; i < result.size(); i++) {
						if (result.get(i).getUrl() != null
								&& result.get(i).getUrl().length() > 0) {
							viewGalleryImageURL.add(result.get(i));
							imageURL.add(result.get(i).getUrl());
						}
					}
				}
				imageAdapter.notifyDataSetChanged();
				if (imageURL.size() == 10) {
					btnAdd.setVisibility(View.GONE);
				}
				txtNoData.setVisibility(View.GONE);
			} else {
				Util.errorDialog(context, wsUpdateUserGallery.getErrorMessage());
			}
		}
	}
}
