/*
 * Binds a list of NotificationModel entries to rows built from the notification_row layout.
 * getView reuses a recycled row when one is given, keeping the row's child views in a ViewHolder
 * stored as its tag. It then fills in the image, description, date and background from the entry
 * at that position. Images go through the shared ImageLoader singleton with one set of options
 * built in the constructor, and each row's ProgressBar follows the load through the listener
 * callbacks. The list passed in is held, not copied, so the count and items follow that list
 * object.
 */
package com.vellerix.geowinks.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.NotificationModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NotificationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<NotificationModel> arryNotification;
	private Context context;
	private DisplayImageOptions options;
	public ImageLoader imageLoader;

	public NotificationAdapter(Context mContext,
			ArrayList<NotificationModel> arryNotifications) {
		context = mContext;
		mInflater = LayoutInflater.from(context);
		arryNotification = arryNotifications;

		// The noimage drawable covers all three cases: no URI, a failed load, and the time while
		// loading. RoundedBitmapDisplayer(5) draws the bitmap with corners rounded by a 5 pixel
		// radius.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage)
				.showStubImage(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		// The loader is the process-wide singleton, which must be initialised with a configuration
		// before displayImage is called.
		imageLoader = ImageLoader.getInstance();
	}

	public final LinkedHashMap<String, Object> sections = new LinkedHashMap<String, Object>();

	@Override
	public int getCount() {
		// Count and items come straight from the held list, so get throws
		// IndexOutOfBoundsException for a position outside 0..size-1.
		return arryNotification.size();
	}

	@Override
	public Object getItem(int position) {
		return arryNotification.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entry's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its views
		// are looked up once into the holder; later calls get them back through getTag.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.notification_row, null);
			holder = new ViewHolder();

			holder.progress = (ProgressBar) rowView
					.findViewById(R.id.progressbar);

			holder.txtDesc = (TextView) rowView
					.findViewById(R.id.notification_row_desc);
			holder.txtDateTime = (TextView) rowView
					.findViewById(R.id.notification_row_datetime);

			holder.imgPhoto = (ImageView) rowView
					.findViewById(R.id.notification_row_img);

			holder.rel = (RelativeLayout) rowView
					.findViewById(R.id.notification_row_rel_main);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// A path is loaded only when it is not null, not the literal text "null" in any case, and
		// not empty. Otherwise the spinner is hidden and the placeholder shown.
		if (arryNotification.get(position).getImagePath() != null
				&& !arryNotification.get(position).getImagePath()
						.equalsIgnoreCase("null")
				&& !arryNotification.get(position).getImagePath()
						.equalsIgnoreCase("")) {
		
			// Load image, decode it to Bitmap and display Bitmap in ImageView
			holder.imgPhoto.setTag(arryNotification.get(position).getImagePath());
			// The listener captures this call's holder, so the spinner it toggles belongs to the
			// row that asked for the image: it is shown when loading starts and hidden on failure,
			// completion or cancel.
			imageLoader.displayImage(arryNotification.get(position).getImagePath(),holder.imgPhoto,options,new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.progress.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					holder.progress.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					holder.progress.setVisibility(View.INVISIBLE);
				}
			});
		
		} else {
			holder.progress.setVisibility(View.INVISIBLE);
			// An empty URI makes the loader show the showImageForEmptyUri drawable, which also
			// replaces any bitmap still shown from the recycled row's earlier entry.
			imageLoader.displayImage("", holder.imgPhoto, options);
		}

		// An empty description, or none as user rows have, falls back to the user name.
		if (arryNotification.get(position).getDesciption() == null
				|| arryNotification.get(position).getDesciption().equalsIgnoreCase("")) {
			holder.txtDesc.setText(arryNotification.get(position).getUserName());
		} else {

			holder.txtDesc.setText(arryNotification.get(position)
					.getDesciption());

		}

		holder.txtDateTime.setText(arryNotification.get(position)
				.getPlaceDate());
		
		// The RelativeLayout's view id serves as a flag that picks the background below. An entry
		// with getislast() true ends with id 1 and gets list_last_strip, and any other entry gets
		// list_middle_stripe. Resetting to 0 first matters because a recycled row may still carry
		// 1 from an earlier last entry.
		holder.rel.setId(0); // normal
		if (arryNotification.get(position).getislast()) {
			holder.rel.setId(1); // last row
		}

		if (holder.rel.getId() == 1) {
			holder.rel.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.list_last_strip));
		} else {
			holder.rel
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.list_middle_stripe));
		}
		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		public ImageView imgPhoto;
		public TextView txtHeader, txtDesc, txtDateTime;
		private ProgressBar progress;
		private RelativeLayout rel;
	}
}
