/*
 * Posts the chosen profile status with the stored user id and access token through
 * WebService.postData, then keeps the reply's code and message for the getters. The call blocks
 * until the reply arrives, and nothing here stores the status locally.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's new profile status ("P", "A", "I" or "O") with the stored user id and access
 * token. The caller stores the status itself once the code is "200".
 */
public class WSChangeStatus {

	private Context context;
	/**
	 * Stays "", or keeps its value from an earlier call, when the reply cannot be parsed. That
	 * includes every failed request, since postData then returns "".
	 */
	private String errorCode = "";
	private String errorMessage = "";

	public WSChangeStatus(Context context) {
		this.context = context;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void executeService(String status) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_change_status);
		String response = WebService.postData(url, generateRequestJson(status));
		parseJSONResponse(response);
	}

	private String generateRequestJson(String status) {
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);
			// Both values come from the preferences file named after the app; absent keys are sent
			// as empty strings.
			String userId = preferences.getString(
					context.getString(R.string.key_user_id), "");
			String accessToken = preferences.getString(
					context.getString(R.string.key_access_token), "");

			jsonObject.put(context.getString(R.string.ws_user_id), userId);
			jsonObject.put(context.getString(R.string.ws_access_token), accessToken);
			jsonObject.put(context.getString(R.string.ws_status), status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String response) {
		try {
			JSONObject jsonResponse = new JSONObject(response);
			errorCode = jsonResponse.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponse.getString(context.getString(R.string.ws_error_msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
