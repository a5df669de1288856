/*
 * Sends one request about a target user and records the server's reply. executeService builds a
 * JSON body from the stored user id and access token plus the target id, posts it to the live URL
 * joined with the endpoint path, and parses the reply into fields that callers read through the
 * getters afterwards.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSSecretWinks {

	private String message = "", errorCode = "", errorMessage = "";
	private int isNewUser;
	private Context context;

	public WSSecretWinks(Context context) {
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

	/**
	 * The post returns its reply as a String before parsing, so the getters reflect this call only
	 * once this method returns.
	 */
	public void executeService(String targetid) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_user_secret_winks);
		String httpResponse = WebService.postData(url,
				generateRequestJson(targetid));
		parseJSONResponse(httpResponse);
	}

	private String generateRequestJson(String targetId) {
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);
			// Before login there is no stored id or token, so both fall back to "" and are still
			// sent.
			String userId = prefs.getString(
					context.getString(R.string.key_user_id), "");
			String accessToken = prefs.getString(
					context.getString(R.string.key_access_token), "");

			jsonObject.put(context.getString(R.string.ws_access_token),
					accessToken);
			jsonObject.put(context.getString(R.string.ws_user_id), userId);
			jsonObject.put(context.getString(R.string.ws_trgt_id), targetId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing key throws JSONException, which ends parsing; any field not yet assigned
			// keeps its earlier value.
			errorCode = jsonObject.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonObject.getString(context
					.getString(R.string.ws_error_msg));
			if (jsonObject.has(context.getString(R.string.ws_response))) {
				message = jsonObject.getString(context
						.getString(R.string.ws_response));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
