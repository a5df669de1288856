/*
 * Shows posted winks as rows of description text and an optional rounded picture, using the same
 * row layout as the draft list. Rows are reused through a ViewHolder kept in the row's tag. Each
 * bind sets the text and then either starts a picture load through the shared ImageLoader or puts
 * back the placeholder. The spinner appears when a load starts and is hidden when the load
 * completes, fails or is cancelled.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.MyWinksPostModel;

import java.util.ArrayList;

public class MywinksPostAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<MyWinksPostModel> arryPostWink;
	private DisplayImageOptions options;
	public ImageLoader imageLoader;

	public MywinksPostAdapter(Context context,
			ArrayList<MyWinksPostModel> arryPostWink) {
		mInflater = LayoutInflater.from(context);
		this.arryPostWink = arryPostWink;

		// noimage is shown for an empty URI, after a failed load and while a load is in progress,
		// and corners are rounded with radius 5.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage)
				.showStubImage(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		// The library's single shared loader, so caching and settings are common to every list
		// that uses it.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arryPostWink.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mywinkslist_row, null);
			holder = new ViewHolder();

			holder.txtWinks = (TextView) convertView
					.findViewById(R.id.txtWinks);
			holder.imgPhoto = (ImageView) convertView
					.findViewById(R.id.imgPhoto);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyWinksPostModel myWinksPostModel=arryPostWink.get(position);

		// Unlike the draft list, the description is shown as given, with no placeholder or color
		// change for blank text.
		holder.txtWinks.setText(myWinksPostModel.getMyWinkDesc());
		// A URL that is null, empty or the text "null" in any case counts as no picture and falls
		// to the placeholder branch.
		if (myWinksPostModel.getMyWinkimgUrl() != null
				&& !myWinksPostModel.getMyWinkimgUrl().equalsIgnoreCase("null")
				&& !myWinksPostModel.getMyWinkimgUrl().equalsIgnoreCase("")) {
			holder.imgPhoto.setTag(myWinksPostModel.getMyWinkimgUrl());
			imageLoader.displayImage(
					myWinksPostModel.getMyWinkimgUrl(), holder.imgPhoto,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String photoUrl, View v) {
							holder.progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String photoUrl, View v,
								FailReason arg2) {
							holder.progress.setVisibility(View.INVISIBLE);

						}

						@Override
						public void onLoadingComplete(String photoUrl, View v,
								Bitmap bitmap) {
							holder.progress.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View v) {
							holder.progress.setVisibility(View.INVISIBLE);
						}
					});

		} else {
			// Hides the spinner that a recycled row may still show, and puts back the placeholder
			// in place of its picture.
			holder.progress.setVisibility(View.INVISIBLE);
			imageLoader.displayImage("", holder.imgPhoto, options);
		}
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Holds the row's child views so reused rows skip the lookups. progress is the spinner tied to
	 * the picture load.
	 */
	public class ViewHolder {
		public TextView txtWinks;
		public ImageView imgPhoto;
		public ProgressBar progress;
	}
}
