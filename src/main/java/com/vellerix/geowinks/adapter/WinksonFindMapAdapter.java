/*
 * Binds FindOnMapModel entries to winkslist_row rows that show a text, a place and date string,
 * and a profile picture. The text switches with isWinkSelected: it shows user names when the flag
 * is false and descriptions when it is true. setListData replaces the list and the flag together,
 * then calls notifyDataSetChanged so the rows are rebuilt. Pictures follow the status: "A" rows
 * get only the placeholder, and other rows load their profile picture when one is set, through the
 * shared ImageLoader.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.FindOnMapModel;

import java.util.ArrayList;

public class WinksonFindMapAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<FindOnMapModel> arrywinks;
	/**
	 * The flag starts false, so names are shown until setListData passes true.
	 */
	private boolean isWinkSelected = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public WinksonFindMapAdapter(Context mContext,
			ArrayList<FindOnMapModel> winksList) {
		mInflater = LayoutInflater.from(mContext);
		arrywinks = winksList;

		// The stub and empty-URI cases both show noimage. Memory and disc caching avoid refetching
		// on scroll, and RGB_565 halves the bytes per pixel compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noimage)
		.showImageForEmptyUri(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(5)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrywinks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read entries from their own list rather than
		// through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView imgPhoto;
		public ProgressBar progress;
		public TextView txtWinks, txtdateTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder holder;
		// A new row is inflated only when none is given to recycle; its views are cached in the
		// holder tag.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.winkslist_row, null);
			holder = new ViewHolder();
			holder.progress = (ProgressBar) rowView
					.findViewById(R.id.progressBar);
			holder.txtWinks = (TextView) rowView.findViewById(R.id.txtWinks);
			holder.txtdateTime = (TextView) rowView
					.findViewById(R.id.winklist_row_datetime);

			holder.imgPhoto = (ImageView) rowView.findViewById(R.id.imgPhoto);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// With the flag false a row shows getStrUserName(); after setListData(list, true) the same
		// row shows getStrDescription().
		holder.txtWinks
				.setText(!isWinkSelected ? arrywinks.get(position)
						.getStrUserName() : arrywinks.get(position)
						.getStrDescription());
		holder.txtdateTime
				.setText(arrywinks.get(position).getStrPlacdate());

		// Status "A" hides the picture whatever getStrProfilePic holds. getStrStatus must be
		// non-null, since equals is called on it.
		if (arrywinks.get(position).getStrStatus().equals("A")) {
			holder.imgPhoto.setTag("");

			imageLoader.displayImage("", holder.imgPhoto, options,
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

		} else if (arrywinks.get(position).getStrProfilePic() != null
				&& !arrywinks.get(position).getStrProfilePic()
						.equalsIgnoreCase("")
				&& !arrywinks.get(position).getStrProfilePic()
						.equalsIgnoreCase("null")) {
			// Only a path that is non-null, non-empty and not the text "null" in any case gets
			// here. The spinner is shown on start and hidden when loading ends in any way.
			holder.imgPhoto.setTag(arrywinks.get(position).getStrProfilePic());
			imageLoader.displayImage(arrywinks.get(position).getStrProfilePic(),
					holder.imgPhoto, options, new SimpleImageLoadingListener() {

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

		} else {
			// As for status "A": the placeholder replaces any image left in a reused row.
			imageLoader.displayImage("", holder.imgPhoto, options);
			holder.progress.setVisibility(View.INVISIBLE);
		}

		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * The list is held, not copied. notifyDataSetChanged comes after both fields are set because
	 * the redraw it triggers calls getCount and getView, which read them.
	 */
	public void setListData(ArrayList<FindOnMapModel> arrayList,
			boolean isWinkSelected) {
		this.arrywinks = arrayList;
		this.isWinkSelected = isWinkSelected;
		notifyDataSetChanged();
	}
}
