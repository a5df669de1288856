/*
 * Creates or edits a wink by posting its place, time, description, image, status and zip code with
 * the stored user credentials and a device identifier, then reads the error code, message, reply
 * text and wink id from the reply. A non-blank WinkId selects the edit endpoint and is also sent
 * in the request. Otherwise the post endpoint is used and the id may come back in the reply.
 * executeService builds the request, posts it and parses the reply in that order, so the getters
 * reflect the latest call once it returns.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is use for create a request string for post wink and parsing
 * response for post wink
 */

public class WSPostWink {

	private final String TAG = getClass().getSimpleName();
	private Context context;
	private String winkid = "";
	private String errorCode = "", errorMessage = "";
	private String message = "";

	public String getWinkid() {
		return winkid;
	}

	public WSPostWink(Context ctx) {
		context = ctx;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void executeService(String address, String placeName, String lattitude, String longitude, String PlaceDate,
			String description, String WinkImage, String ImageExtention, String ZipCode, String WinkId,
			String mStatusPost) {
		String url = "";
		// Null, empty or whitespace-only ids such as "  " fall to the post endpoint.
		if (WinkId != null && WinkId.trim().length() > 0) {
			url = context.getString(R.string.live_url) + context.getString(R.string.ws_append_editwink_url);
		} else {
			url = context.getString(R.string.live_url) + context.getString(R.string.ws_append_postwink_url);
		}
		Log.e(TAG, "URL:" + url);
		String mRequestJson = generateRequestJson(address, placeName, lattitude, longitude, PlaceDate, description,
				WinkImage, ImageExtention, ZipCode, WinkId, mStatusPost);

		String mPostWinkResp = WebService.postData(url, mRequestJson);

		parseJSONResponse(mPostWinkResp);
	}

	private String generateRequestJson(String address, String placeName, String lattitude, String longitude,
			String PlaceDate, String description, String WinkImage, String ImageExtention, String ZipCode, String WinkId,
			String status) {
		JSONObject jsonObject = new JSONObject();
		try {
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String tmDevice;
			// Prefers the telephony device id; when that returns null, the Settings.Secure
			// ANDROID_ID is sent under the same key instead.
			tmDevice = mTelephonyMgr.getDeviceId();
			SharedPreferences sharedPreferences=context.getSharedPreferences(context.getString(R.string.app_name),Context.MODE_PRIVATE);
			String user_id=sharedPreferences.getString(context.getString(R.string.key_user_id), "");
			String access_token=sharedPreferences.getString(context.getString(R.string.key_access_token), "");
			if (tmDevice != null) {

				jsonObject.put(context.getString(R.string.ws_device_id), tmDevice);
			} else {

				jsonObject.put(context.getString(R.string.ws_device_id), Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID));
			}
			// Device type is a fixed resource value, sent on every request alongside the
			// credentials read above, which default to empty strings.
			jsonObject.put(context.getString(R.string.ws_device_type), context.getString(R.string.ws_android));
			jsonObject.put(context.getString(R.string.ws_access_token),access_token);
			jsonObject.put(context.getString(R.string.ws_user_id), user_id);
			jsonObject.put(context.getString(R.string.ws_address), address);
			jsonObject.put(context.getString(R.string.ws_place_name), placeName);
			jsonObject.put(context.getString(R.string.ws_lattitude), lattitude);
			jsonObject.put(context.getString(R.string.ws_longitude), longitude);
			jsonObject.put(context.getString(R.string.ws_place_datetime), PlaceDate);
			jsonObject.put(context.getString(R.string.ws_description), description);
			jsonObject.put(context.getString(R.string.ws_status), status);
			jsonObject.put(context.getString(R.string.ws_wink_image), WinkImage);
			jsonObject.put(context.getString(R.string.ws_zipcode), ZipCode);
			// Trimmed as in executeService, so a whitespace-only WinkId posts a new wink.
			if (WinkId != null && WinkId.trim().length() > 0) {
				jsonObject.put(context.getString(R.string.ws_wink_id), WinkId);
				// Stored so the parse step will not replace it with an id from the reply.
				winkid = WinkId;
			}
			// The logged copy leaves out the access token
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove(context.getString(R.string.ws_access_token));
			Log.e(TAG, "*** REQUEST for  post/ Draft Winks*** :" + logObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Returns the reply unchanged; executeService ignores the return value, and callers read the
	 * parsed fields through the getters.
	 */
	private String parseJSONResponse(String mPostWinkResp) {
		Log.e(TAG, "***response for Post/draft Winks**** : " + mPostWinkResp);
		JSONObject jsonResponse;
		try {

			jsonResponse = new JSONObject(mPostWinkResp);
			errorCode = jsonResponse.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponse.getString(context.getString(R.string.ws_error_msg));
			// For a new wink, winkid is still empty here, so an id in the reply fills it; an edit
			// keeps the id it sent. The field is not cleared between calls on the same instance.
			if ((winkid == null || winkid.length() == 0) && jsonResponse.has(context.getString(R.string.ws_wink_id))) {
				winkid = jsonResponse.getString(context.getString(R.string.ws_wink_id));
			}
			// The reply text is kept only for code 200; other codes leave message as it was.
			if (errorCode.equals("200")) {
				if (jsonResponse.has(context.getString(R.string.ws_response))) {
					message = jsonResponse.getString(context.getString(R.string.ws_response));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mPostWinkResp;
	}

	public String getMessage() {
		return message;
	}
}
