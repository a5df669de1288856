/*
 * Sends a status, type and link for the logged-in user and records the reply. executeService
 * builds the body from the user id and access token stored in the app_name preferences plus the
 * three arguments. It posts this to the social-details endpoint and parses the reply into the
 * error code, the error message and, on success, a message, which the getters return afterwards.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSSocialDetails {

	private String message = "", errorCode = "", errorMessage = "";
	private int isNewUser;
	private Context context;

	public WSSocialDetails(Context context) {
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

	public void executeService(String status, String type, String link) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_user_social_details);
		String httpResponse = WebService.postData(url,
				generateRequestJson(status, type, link));
		parseJSONResponse(httpResponse);
	}

	private String generateRequestJson(String status, String type,
			String link) {
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);
			// Missing stored credentials fall back to "", so the request is still sent, only
			// without a usable id or token.
			String userId = prefs.getString(
					context.getString(R.string.key_user_id), "");
			String accessToken = prefs.getString(
					context.getString(R.string.key_access_token), "");

			jsonObject.put(context.getString(R.string.ws_user_id), userId);
			jsonObject.put(context.getString(R.string.ws_access_token),
					accessToken);
			jsonObject.put(context.getString(R.string.ws_status), status);
			jsonObject.put(context.getString(R.string.ws_type), type);
			jsonObject.put(context.getString(R.string.ws_path), link);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			errorCode = jsonObject.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonObject.getString(context
					.getString(R.string.ws_error_msg));

			// message changes only for code "200" with a response key; for other codes it keeps
			// what an earlier call on this instance left.
			if (errorCode.equals("200")) {
				if (jsonObject.has(context
						.getString(R.string.ws_response))) {
					message = jsonObject.getString(context
							.getString(R.string.ws_response));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
