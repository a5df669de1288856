// Stand-in for the Tapjoy SDK (pay-per-action ads): logs completed actions; nothing is sent.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";

	private static TapjoyConnect sInstance;

	private final String mAppId;

	private TapjoyConnect(String appId) {
		mAppId = appId;
	}

	public static synchronized void requestTapjoyConnect(Context context, String appId,
			String secretKey) {
		sInstance = new TapjoyConnect(appId);
	}

	/**
	 * @return the instance made by requestTapjoyConnect, null before it.
	 */
	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void actionComplete(String actionId) {
		Log.v(TAG, mAppId + " action complete " + actionId);
	}
}
