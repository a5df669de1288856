// Stand-in for Google Analytics v2: a tracker that logs its events; nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "Tracker";

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.v(TAG, mTrackingId + " event " + category + "/" + action + "/" + label + "/" + value);
	}
}
