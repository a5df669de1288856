/*
 * Logs the user out on the server and wipes the local session. generateRequestJson sends the
 * device id, device type and the stored access token and user id. It falls back to fixed default
 * values when nothing is stored, so a request is sent even without a login. On code "200",
 * parseJSONResponse clears the whole app-named preferences file. After that, the location service
 * finds no credentials and stops posting.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSLogout {

	private Context context;
	private String message = "";
	private String errorCode = "";
	private String errorMessage = "";
	private int isNewUser;

	public WSLogout(Context context) {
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
				+ context.getString(R.string.ws_logout);

		String response = WebService.postData(url, generateRequestJson());
		parseJSONResponse(response);
	}

	private String generateRequestJson() {
		// create JSON object
		JSONObject jsonObject = new JSONObject();

		try {

			// get device id
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// This request has no ANDROID_ID fallback. org.json's put removes a key whose value is
			// null, so a null id leaves the device id out of the body.
			final String tmDevice = tm.getDeviceId();

			// get user Id and access token from Shared preference
			SharedPreferences preferences = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);
			// If the keys are absent, these defaults are what the server receives in place of real
			// credentials.
			final String userid = preferences.getString(
					context.getString(R.string.key_user_id), "10");
			final String accessToken = preferences.getString(
					context.getString(R.string.key_access_token), "YOUR_ACCESS_TOKEN");

			// prepare json for request
			jsonObject.put(context.getString(R.string.ws_device_id), tmDevice);
			jsonObject.put(context.getString(R.string.ws_device_type),
					context.getString(R.string.ws_android));
			jsonObject.put(context.getString(R.string.ws_access_token),
					accessToken);
			jsonObject.put(context.getString(R.string.ws_user_id), userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String response) {
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(response);

			// extract data from it
			errorCode = jsonResponse.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonResponse.getString(context
					.getString(R.string.ws_error_msg));
			// The response text is read for any code, not only for success, so callers can show a
			// server-side failure message.
			if (jsonResponse.has(context.getString(R.string.ws_response))) {
				message = jsonResponse.getString(context
						.getString(R.string.ws_response));
			}

			// Preferences are kept when the code is anything other than "200" or when parsing
			// fails, so the local session survives a failed logout.
			if (errorCode.equals("200")) {

				// clear stored user data
				SharedPreferences preferences = context.getSharedPreferences(
						context.getString(R.string.app_name),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// clear removes every key in the file, including the logged-in flag and jabber id,
				// not just the token and user id.
				editor.clear();
				editor.commit();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
