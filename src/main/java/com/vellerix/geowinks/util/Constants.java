package com.vellerix.geowinks.util;

import com.vellerix.geowinks.R;

/**
 * App-wide constants. The keys and ids below are placeholders, not real accounts.
 */
public class Constants {

	/** Sender id used for GCM registration. */
	public static final String GCM_PROJECT_ID = "000000000000";

	/** Twitter application consumer key and secret. */
	public static final String TWITTER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";

	/** MobileAppTracker account. */
	public static final String MOBILE_TRACKER_ADVERTISER_ID = "00000";
	public static final String MOBILE_TRACKER_KEY = "YOUR_MOBILE_TRACKER_KEY";
	public static final String MOBILE_TRACKER_SITE_ID = "00000";

	/** Tapjoy application id and secret key. */
	public static final String TapJoyAppId = "YOUR_TAPJOY_APP_ID";
	public static final String TapJoyAppSecretKey = "YOUR_TAPJOY_SECRET_KEY";

	/** Avatar pictures offered instead of a photo; the picker's position indexes this array. */
	public static final int[] AVTARIMAGESID = { R.drawable.avtar_image_1,
			R.drawable.avtar_image_2, R.drawable.avtar_image_3,
			R.drawable.avtar_image_4, R.drawable.avtar_image_5,
			R.drawable.avtar_image_6 };
}
