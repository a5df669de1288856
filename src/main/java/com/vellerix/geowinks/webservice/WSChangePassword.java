/*
 * Changes the account password with one blocking JSON POST. executeService builds the request from
 * the stored user id and access token plus both passwords, sends it through WebService.postData,
 * and parses the reply into the fields the getters expose. The getters are meaningful only after
 * executeService has returned.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the old and the new password with the stored user id and access token. The server
 * answers "104" when the old password is wrong, and the reply text on "200".
 */
public class WSChangePassword {

	private Context context;
	/**
	 * Stays "" unless the reply code is "200" and the reply carries the response key. A later call
	 * that fails keeps the value left by an earlier one.
	 */
	private String message = "";
	/**
	 * Left unchanged when the reply is not JSON. postData returns "" on a failed request, so a
	 * fresh object then reports an empty code rather than an error code.
	 */
	private String errorCode = "";
	private String errorMessage = "";

	public WSChangePassword(Context context) {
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

	public void executeService(String oldPassword, String newPassword) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_change_password);
		String response = WebService.postData(url,
				generateRequestJson(oldPassword, newPassword));
		parseJSONResponse(response);
	}

	private String generateRequestJson(String oldPassword, String newPassword) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Read from the preferences file named after the app; a missing user id or token is
			// sent as an empty string.
			SharedPreferences preferences = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String userId = preferences.getString(
					context.getString(R.string.key_user_id), "");
			String accessToken = preferences.getString(
					context.getString(R.string.key_access_token), "");

			jsonObject.put(context.getString(R.string.ws_user_id), userId);
			jsonObject.put(context.getString(R.string.ws_access_token), accessToken);
			jsonObject.put(context.getString(R.string.ws_old_password), oldPassword);
			jsonObject.put(context.getString(R.string.ws_new_password), newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String response) {
		try {
			JSONObject jsonResponse = new JSONObject(response);
			errorCode = jsonResponse.getString(context.getString(R.string.ws_error_code));
			// Set after errorCode, so a reply lacking the message key leaves errorCode updated but
			// errorMessage at its old value.
			errorMessage = jsonResponse.getString(context.getString(R.string.ws_error_msg));
			if (errorCode.equals("200")) {
				if (jsonResponse.has(context.getString(R.string.ws_response))) {
					message = jsonResponse.getString(context.getString(R.string.ws_response));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
