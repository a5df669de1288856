package com.vellerix.geowinks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellerix.geowinks.common.ZoomableImageView;

/**
 * Shows the picture at the "image_url" extra over the whole screen, where it can be zoomed.
 */
public class ImageFullScreenActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_full_screen_activity);

		ZoomableImageView imgPicture = (ZoomableImageView) findViewById(R.id.image_full_screen_activity_img);

		// The stub shows while the picture loads; noimage stands in for a missing or failed one.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("image_url"), imgPicture, options);
	}
}
