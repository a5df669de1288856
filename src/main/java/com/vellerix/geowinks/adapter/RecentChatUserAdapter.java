/*
 * Binds MyProfileModel entries to recent_user_row rows that show a user name, an unread-message
 * badge and a profile picture, and opens ChatActivity when a row is tapped. getView recycles rows
 * through a Holder kept as the view's tag. It then branches on the entry's status string: "A" rows
 * read "Anonymous", "I" and "O" rows show the real name with no picture, and other statuses show
 * the name and load the picture through the shared ImageLoader. Similar status rules decide which
 * name and picture the click handler puts into the chat Intent.
 */
package com.vellerix.geowinks.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.ChatActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.MyProfileModel;

import java.util.ArrayList;

public class RecentChatUserAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MyProfileModel> mChatList;
	private LayoutInflater layoutInflater;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public RecentChatUserAdapter(Context mContext,
			ArrayList<MyProfileModel> mChatList) {
		this.mContext = mContext;
		this.mChatList = mChatList;

		layoutInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The noimage drawable is shown while loading, for an empty URI and on failure. The memory
		// and disc caches keep decoded and downloaded pictures, so scrolling back to a row need
		// not fetch them again. RGB_565 stores 2 bytes per pixel with no alpha, so a 100x100
		// picture takes 20,000 bytes rather than 40,000 with ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noimage)
		.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(5)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mChatList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// With no row to recycle, a new row is inflated and its views are cached in a Holder set
		// as its tag; otherwise the Holder is read back from the tag.
		if (convertView == null) {
			holder = new Holder();

			convertView = layoutInflater.inflate(R.layout.recent_user_row, null);

			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.recent_row_txt_user_name);
			holder.btnMsgCount = (Button) convertView
					.findViewById(R.id.recent_row_btn_msg_count);
			holder.rlUser = (RelativeLayout) convertView
					.findViewById(R.id.recent_row_rl);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.recent_row_progressBar);
			holder.imgPic = (ImageView) convertView
					.findViewById(R.id.recent_row_img_pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final MyProfileModel myProfileModel = mChatList.get(position);

		// The badge appears only for a non-zero count; a count of 3 shows "3". It is set to GONE
		// explicitly because a recycled row may still show an earlier entry's count, and GONE also
		// frees the space it took.
		if (myProfileModel.getUnReadMsgCunt() != 0) {
			holder.btnMsgCount.setVisibility(View.VISIBLE);
			holder.btnMsgCount.setText(String.valueOf(myProfileModel
					.getUnReadMsgCunt()));
		} else {
			holder.btnMsgCount.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so it captures this position's model and replaces
		// the one a recycled row had. getStatus() has equals called on it, so the status is
		// expected to be non-null.
		holder.rlUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent chatintent = new Intent(mContext, ChatActivity.class);
				chatintent.putExtra("friend_user_id", myProfileModel.getUserId());
				chatintent.putExtra("friend_jabber_id", myProfileModel.getJabberId());
				
				// "A" forces the name "Anonymous" and an empty picture. "I" and "O" send the real
				// name with an empty picture. "P" sends the real name with the picture when it is
				// non-empty, else "". Any other status sends the name but puts no profile_pic
				// extra at all.
				if (myProfileModel.getStatus().equals("A")) {
					chatintent.putExtra("friend_user_name", "Anonymous");
					chatintent.putExtra("profile_pic", "");
				} else {
					chatintent.putExtra("friend_user_name",
							myProfileModel.getUserName());
					if (myProfileModel.getStatus().equals("I")
							|| myProfileModel.getStatus().equals("O")) {
						chatintent.putExtra("profile_pic", "");
					} else if (myProfileModel.getStatus().equals("P")) {
						if (myProfileModel.getProfilePic() != null
								&& myProfileModel.getProfilePic().length() > 0) {
							chatintent.putExtra("profile_pic",
									myProfileModel.getProfilePic());
						} else
							chatintent.putExtra("profile_pic", "");
					}
				}
				chatintent.putExtra("chat_from", "recent chat");
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
				// such as an application context.
				chatintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(chatintent);
			}
		});

		// Every status other than "A", "I" and "O", including "P", takes this branch. Unlike the
		// click handler, the picture check here also treats the text "null", in any case, as no
		// picture.
		if (!(myProfileModel.getStatus().equals("A")
				|| myProfileModel.getStatus().equals("I") || myProfileModel
				.getStatus().equals("O"))) {

			holder.txtUserName.setText(myProfileModel.getUserName());

			if (myProfileModel.getProfilePic() != null
					&& !myProfileModel.getProfilePic()
							.equalsIgnoreCase("null")
					&& !myProfileModel.getProfilePic().equalsIgnoreCase("")) {

				// Load image, decode it to Bitmap and display Bitmap in
				// ImageView
				holder.imgPic.setTag(myProfileModel.getProfilePic());

				// The spinner of the row that made this request is shown when loading starts and
				// hidden when it fails, completes or is cancelled.
				imageLoader.displayImage(myProfileModel.getProfilePic(),
						holder.imgPic, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder.progress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								holder.progress.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.progress.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								holder.progress.setVisibility(View.INVISIBLE);
							}
						});
			} else {
				holder.progress.setVisibility(View.INVISIBLE);
				// Shows the noimage placeholder in place of a reused row's earlier picture.
				imageLoader.displayImage("", holder.imgPic, options);
			}

		} else {
			// These rows never load a real picture. Clearing the tag and displaying an empty URI
			// put the placeholder in place of any picture left from the recycled row's earlier
			// entry, and the listener hides the spinner again on every end callback.
			if (myProfileModel.getStatus().equals("A")) {
				holder.txtUserName.setText("Anonymous");
				
			} else {
				holder.txtUserName.setText(myProfileModel.getUserName());
			}
			holder.progress.setVisibility(View.INVISIBLE);
			holder.imgPic.setTag("");
			imageLoader.displayImage("", holder.imgPic, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							holder.progress.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							holder.progress.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder.progress.setVisibility(View.INVISIBLE);
						}
					});
		}

		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Fields are package-private and filled once per inflated row.
	 */
	public class Holder {
		TextView txtUserName;
		Button btnMsgCount;
		RelativeLayout rlUser;
		ProgressBar progress;
		ImageView imgPic;
	}
}
