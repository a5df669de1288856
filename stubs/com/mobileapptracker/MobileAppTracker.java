// Stand-in for the MobileAppTracker SDK (install/action attribution): logs what would be
// tracked; nothing is sent.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; the context, key, duplicate and debug flags do nothing here, unlike the SDK.
 */
public class MobileAppTracker {

	private static final String TAG = "MobileAppTracker";

	private final String mAdvertiserId;
	private boolean mAllowDuplicates;
	private boolean mDebugMode;
	private String mSiteId;

	public MobileAppTracker(Context context, String advertiserId, String key) {
		mAdvertiserId = advertiserId;
	}

	public void setAllowDuplicates(boolean allowDuplicates) {
		mAllowDuplicates = allowDuplicates;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	public void setSiteId(String siteId) {
		mSiteId = siteId;
	}

	public void trackInstall() {
		Log.v(TAG, mAdvertiserId + "/" + mSiteId + " install");
	}

	public void trackAction(String eventName) {
		Log.v(TAG, mAdvertiserId + "/" + mSiteId + " action " + eventName);
	}
}
