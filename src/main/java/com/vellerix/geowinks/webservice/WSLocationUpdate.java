/*
 * Sends the device's current coordinates to the server for the logged-in user. executeService
 * reads the user id and access token from the app-named preferences file that the login response
 * fills. If both are present, it builds a JSON body with a device id, the credentials and the
 * latitude and longitude kept by the application object, then posts it. It then parses the reply
 * into the fields that the getters expose. Callers read those getters after executeService
 * returns.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.common.GeowinksApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class WSLocationUpdate {

	private Context context;
	private String message = "";
	private String errorCode = "";
	private String errorMessage = "";
	private int isNewUser;

	public WSLocationUpdate(Context context) {
		this.context = context;
	}

	public String getMessage() {
		return message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getIsNewUser() {
		return isNewUser;
	}

	public void executeService() {

		final String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_location_track);

		// Missing keys read as "", which the check below treats the same as being logged out.
		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

		String userId = preferences.getString(context.getString(R.string.key_user_id), "");
		String accessToken = preferences.getString(context.getString(R.string.key_access_token), "");
		
		// With no stored credentials no request is sent, so errorCode, errorMessage and message
		// keep their previous values ("" on a new instance).
		if (userId.length() > 0 && accessToken.length() > 0) {
			String response = WebService.postData(url, generateRequestJson(userId, accessToken));
			parseJSONResponse(response);
		}
	}

	private String generateRequestJson(String userId, String accessToken) {
		// create JSON object
		JSONObject jsonObject = new JSONObject();

		try {

			// get device id
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can return null, and then the secure ANDROID_ID is sent under the same
			// key so the device is still identified.
			String tmDevice = tm.getDeviceId();

			GeowinksApplication application = (GeowinksApplication)context.getApplicationContext();
			
			if (tmDevice != null) {
				jsonObject.put(context.getString(R.string.ws_device_id),tmDevice);
			} else {
				jsonObject.put(context.getString(R.string.ws_device_id),Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			}

			if (userId.length() > 0 && accessToken.length() > 0) {
				
				jsonObject.put(context.getString(R.string.ws_user_id),
						userId);

				jsonObject.put(context.getString(R.string.ws_access_token),
						accessToken);
				
				// Coordinates go out as decimal text through String.valueOf, so 12.5 is sent as
				// "12.5".
				jsonObject.put(context.getString(R.string.ws_lat),
						String.valueOf(application.getCurrentLat()));
				jsonObject.put(context.getString(R.string.ws_long),
						String.valueOf(application.getCurrentLong()));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String response) {
		JSONObject jsonResponse;
		try {
			// getString throws when a key is absent, which ends parsing, so errorCode can already
			// be set while errorMessage keeps its old value.
			jsonResponse = new JSONObject(response);

			// extract data from it
			errorCode = jsonResponse
					.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponse
					.getString(context.getString(R.string.ws_error_msg));

			// message changes only on code "200" and only when the response key is present;
			// otherwise it keeps its previous text.
			if (errorCode.equals("200")) {
				if (jsonResponse.has(context.getString(R.string.ws_response)))
					message = jsonResponse.getString(context
							.getString(R.string.ws_response));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
