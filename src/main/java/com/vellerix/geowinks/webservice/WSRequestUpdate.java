/*
 * Sends a friend request to a target user, or answers one with a match status, each over its own
 * endpoint with the stored access token and user id. The two execute methods differ only in URL
 * and request body and share one reply parser, which stores the error code, error message and
 * optional response text. Results are read through the getters after the execute method returns,
 * and they belong to whichever call ran last on this instance.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRequestUpdate {

	private Context context;

	private String message = "";
	private String errorCode = "", errorMessage = "";
	private int isNewUser;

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

	public WSRequestUpdate(Context context) {
		this.context = context;
	}

	public void executeSendRequestService(String target_id) {
		String mRequestURL = context.getString(R.string.live_url) + context.getString(R.string.ws_send_friend_request);
		String mRequestJson = generateSendRequestJson(target_id);
		String mResponseJson = WebService.postData(mRequestURL, mRequestJson);
		parseJSONResponse(mResponseJson);
	}

	public void executeAddResponseService(String target_id, String match_status) {
		String mRequestURL = context.getString(R.string.live_url) + context.getString(R.string.ws_add_friend_response);
		String mRequestJson = generateAddResponseJson(target_id, match_status);
		String mResponseJson = WebService.postData(mRequestURL, mRequestJson);
		parseJSONResponse(mResponseJson);
	}

	private String generateSendRequestJson(String target_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Missing preference entries are sent as empty strings.
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String user_id = sharedPreferences.getString(context.getString(R.string.key_user_id), "");
			String access_token = sharedPreferences.getString(context.getString(R.string.key_access_token), "");

			jsonObject.put(context.getString(R.string.ws_access_token), access_token);
			jsonObject.put(context.getString(R.string.ws_user_id), user_id);
			jsonObject.put(context.getString(R.string.ws_trgt_id), target_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private String generateAddResponseJson(String target_id, String match_status) {
		JSONObject jsonObject = new JSONObject();
		try {

			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String user_id = sharedPreferences.getString(context.getString(R.string.key_user_id), "");
			String access_token = sharedPreferences.getString(context.getString(R.string.key_access_token), "");

			jsonObject.put(context.getString(R.string.ws_access_token), access_token);
			jsonObject.put(context.getString(R.string.ws_user_id), user_id);
			jsonObject.put(context.getString(R.string.ws_trgt_id), target_id);
			// Only the answer request carries the match status; the send request has just the
			// target id.
			jsonObject.put(context.getString(R.string.ws_match_status), match_status);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String mResponseJson) {
		JSONObject jsonResponse;

		try {
			jsonResponse = new JSONObject(mResponseJson);
			errorCode = jsonResponse.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponse.getString(context.getString(R.string.ws_error_msg));
			// Here the response text is stored for any error code, not only 200. A reply without
			// it leaves message holding the previous call's text, or the initial empty string.
			if (jsonResponse.has(context.getString(R.string.ws_response))) {
				message = jsonResponse.getString(context.getString(R.string.ws_response));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
