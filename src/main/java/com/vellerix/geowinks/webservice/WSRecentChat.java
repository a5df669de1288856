/*
 * Fetches the recent chat partners for the stored user and a given chat user id, turning each
 * entry of the reply's chat-user array into a MyProfileModel. executeService builds the request
 * from the saved credentials, posts it and returns the parsed list directly. The error code, error
 * message and reply text stay available through the getters.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.MyProfileModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSRecentChat {

	private final String TAG = getClass().getSimpleName();
	private Context context;

	private String message = "";
	private String errorCode = "", errorMessage = "";

	public String getMessage() {
		return message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public WSRecentChat(Context ctx) {
		context = ctx;
	}

	/** This Method is use to call a webservice for recent chat **/

	public ArrayList<MyProfileModel> executeService(String chatUserId) {

		// The returned list is never null: error replies, non-200 codes and replies without the
		// chat-user key all give an empty list.
		String url = context.getString(R.string.live_url) + context.getString(R.string.ws_recent_chat);
		String requestJson = generateRequestJson(chatUserId);
		String responseJSON = WebService.postData(url, requestJson);
		return parseJSONResponse(responseJSON);
	}

	private String generateRequestJson(String chatUserId) {
		JSONObject jsonObject = new JSONObject();
		try {

			// Missing preference entries are sent as empty strings.
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String user_id = sharedPreferences.getString(context.getString(R.string.key_user_id), "");
			String access_token = sharedPreferences.getString(context.getString(R.string.key_access_token), "");
			jsonObject.put(context.getString(R.string.ws_user_id), user_id);
			jsonObject.put(context.getString(R.string.ws_access_token), access_token);
			jsonObject.put(context.getString(R.string.ws_chat_user_id), chatUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/** Parses the recent chat users from the response */

	private ArrayList<MyProfileModel> parseJSONResponse(String responseJSON) {
		// The list is filled in place, so when a JSONException hits partway through, the entries
		// built before it are still returned. If the third entry lacks a jabber id, for example,
		// two models come back.
		ArrayList<MyProfileModel> arrayList = new ArrayList<MyProfileModel>();
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(responseJSON);
			errorCode = jsonResponse.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponse.getString(context.getString(R.string.ws_error_msg));
			if (errorCode.equals("200")) {
				if (jsonResponse.has(context.getString(R.string.ws_response))) {
					message = jsonResponse.getString(context.getString(R.string.ws_response));
				}
				if (jsonResponse.has(context.getString(R.string.ws_chat_user))) {
					JSONArray chatUserJsonArray = jsonResponse.getJSONArray(context
							.getString(R.string.ws_chat_user));
					if (chatUserJsonArray != null) {

						for (int i = 0; i < chatUserJsonArray.length(); i++) {
							MyProfileModel mModel = new MyProfileModel();
							// User id, name and jabber id use getString, so any of them missing
							// stops the loop at that entry; profile picture and status use
							// optString and do not throw for a missing key.
							mModel.setUserId(chatUserJsonArray.getJSONObject(i).getString
									(context.getString(R.string.ws_user_id)));
							mModel.setUserName(chatUserJsonArray.getJSONObject(i).getString
									(context.getString(R.string.ws_user_name)));
							
							// A JSON null reads back as the text "null". That text, an empty value
							// and a missing one leave the profile picture unset (a missing status
							// reads as empty). Otherwise the picture gets the live image URL prefix.
							if (chatUserJsonArray.getJSONObject(i).optString(context.getString(R.string.ws_profile_pic)) != null
									&& !"null".equals(chatUserJsonArray.getJSONObject(i).optString(context.getString(R.string.ws_profile_pic)))
									&& chatUserJsonArray.getJSONObject(i).optString(context.getString(R.string.ws_profile_pic))
											.length() > 0) {

								mModel.setProfilePic(context.getString(R.string.live_image_url)
										+ chatUserJsonArray.getJSONObject(i).optString(context.getString(R.string.ws_profile_pic)));
							}
							mModel.setJabberId(chatUserJsonArray.getJSONObject(i).getString(
									context.getString(R.string.ws_jabber_id)));
							mModel.setStatus(chatUserJsonArray.getJSONObject(i).optString(
									context.getString(R.string.ws_status)));

							arrayList.add(mModel);
						}
						return arrayList;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

}
