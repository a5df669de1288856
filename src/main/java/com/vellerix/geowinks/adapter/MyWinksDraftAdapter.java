/*
 * Shows draft winks as rows of description text and an optional rounded picture fetched by the
 * shared ImageLoader, with a spinner visible while a picture loads. getView reuses rows through a
 * ViewHolder in the row's tag. It refills both the text and the picture on each bind, so a
 * recycled row keeps nothing from its earlier item. A draft with a blank description shows gray
 * placeholder text. The row's original text colors are saved once so later rows can be put back to
 * them.
 */
package com.vellerix.geowinks.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.vellerix.geowinks.model.MyWinksDraftModel;

import java.util.ArrayList;

public class MyWinksDraftAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MyWinksDraftModel> arryDraftWink;
	private DisplayImageOptions options;
	public ImageLoader imageLoader;

	private Context context;

	public MyWinksDraftAdapter(Context context,
			ArrayList<MyWinksDraftModel> arryDraftWink) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.arryDraftWink = arryDraftWink;
		// The noimage drawable stands in for an empty URI, for a failed load and for a load still
		// in progress. Corners are rounded with radius 5.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage)
				.showStubImage(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		// ImageLoader.getInstance returns the library's single process-wide loader, so this field
		// shares caches and settings with every other user of it.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arryDraftWink.size();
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
			// Read once, right after inflation and before any color change here, so it holds the
			// layout's own colors. These restore a recycled row that was grayed out.
			holder.textColors = holder.txtWinks.getTextColors();
			holder.imgPhoto = (ImageView) convertView
					.findViewById(R.id.imgPhoto);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A description counts as blank when it is null or only whitespace; for example, "   "
		// trims to length 0. A blank description gets the gray placeholder text.
		if (arryDraftWink.get(position).getMyWinkDesc() != null
				&& arryDraftWink.get(position).getMyWinkDesc().trim().length() > 0) {
			holder.txtWinks.setText(arryDraftWink.get(position)
					.getMyWinkDesc());
			holder.txtWinks.setTextColor(holder.textColors);
		} else {
			 holder.txtWinks.setText("No Description.");
			holder.txtWinks.setTextColor(context.getResources().getColor(
					R.color.gray_color));
		}
		// Null, empty or the text "null" in any case means there is no picture, and the row takes
		// the else branch.
		if (arryDraftWink.get(position).getMyWinkimgUrl() != null
				&& !arryDraftWink.get(position).getMyWinkimgUrl().equalsIgnoreCase("null")
				&& !arryDraftWink.get(position).getMyWinkimgUrl().equalsIgnoreCase("")) {
			holder.imgPhoto.setTag(arryDraftWink.get(position)
					.getMyWinkimgUrl());
			imageLoader.displayImage(arryDraftWink.get(position).getMyWinkimgUrl(),
					holder.imgPhoto, options, new ImageLoadingListener() {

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
			// With no URL to load, the spinner is hidden and the placeholder shown, so that a
			// recycled row keeps neither spinning nor its picture.
			holder.progress.setVisibility(View.INVISIBLE);
			imageLoader.displayImage("", holder.imgPhoto, options);
		}
		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder {
		public TextView txtWinks;
		public ImageView imgPhoto;
		public ProgressBar progress;
		public ColorStateList textColors;
	}
}
