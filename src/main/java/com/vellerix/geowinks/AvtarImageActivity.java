/*
 * Lets the user choose one avatar from a grid whose cells come from the resource ids in
 * Constants.AVTARIMAGESID. The inner adapter maps each grid position to the same index in that
 * array, and the click listener hands that index back to the caller, so the caller must look it up
 * in the same array.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.vellerix.geowinks.util.Constants;

/**
 * Shows the avatars of Constants.AVTARIMAGESID in a grid. Picking one returns RESULT_OK with its
 * index in the int extra "position"; Back returns RESULT_CANCELED.
 */
public class AvtarImageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtar_image_activity);

		GridView gridAvtar = (GridView) findViewById(R.id.avtar_image_activity_grid);
		gridAvtar.setAdapter(new AvtarAdapter());
		// The position is the adapter position, which equals the array index because the adapter
		// adds no extra rows.
		gridAvtar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// setResult has to come before finish; otherwise the caller gets RESULT_CANCELED.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private class AvtarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty array gives an empty grid that cannot return RESULT_OK.
			return Constants.AVTARIMAGESID.length;
		}

		@Override
		public Object getItem(int position) {
			return Constants.AVTARIMAGESID[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The grid recycles only views that this adapter returned, and those are all
			// ImageViews, so the cast holds.
			ImageView imgAvtar = (ImageView) convertView;
			if (imgAvtar == null) {
				imgAvtar = (ImageView) getLayoutInflater().inflate(
						R.layout.avtar_image_item, parent, false);
			}
			// The image is set on every call because a recycled view still shows the avatar from
			// its old position.
			imgAvtar.setImageResource(Constants.AVTARIMAGESID[position]);
			return imgAvtar;
		}
	}
}
