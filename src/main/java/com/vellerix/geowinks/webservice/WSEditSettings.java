/*
 * Saves the user's six notification and visibility settings on the server and keeps the outcome
 * for the caller. executeService posts the settings together with the stored user id and access
 * token, then parses the reply into the error code, error message and response message. It returns
 * nothing, so the caller must read those through the getters once it finishes.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSEditSettings {

	private Context context;
	private String message = "";
	private String errorCode = "";
	private String errorMessage = "";
	private int isNewUser;

	public WSEditSettings(Context context) {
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
	
	public int getIsNewUser(){
		return isNewUser;
	}

	/**
	 * Each flag is passed as a String and sent unchanged. The server's verdict is available only
	 * through the getters afterwards.
	 */
	public void executeService(String wink_similar,String wink_around_me,String user_check_me,String user_around_me,String new_msg,String new_frnd_request) {
		String url = context.getString(R.string.live_url)+context.getString(R.string.ws_edit_user_settings);
		String jsonData = WebService.postData(url,generateRequestJson(wink_similar, wink_around_me, user_check_me, user_around_me, new_msg,new_frnd_request));
		parseJSONResponse(jsonData);
	}

	/**
	 * The six settings are placed under keys named in string resources, next to the stored
	 * credentials. If the user id or token is missing from preferences, "" is sent in its place.
	 */
	private String generateRequestJson(String wink_similar,String wink_around_me,String user_check_me,String user_around_me,String new_msg,String new_frnd_request) {
		JSONObject json = new JSONObject();
		try {
			SharedPreferences sh_Pref = context.getSharedPreferences(context.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			String user_Id = sh_Pref.getString(context.getString(R.string.key_user_id), "");
			String accessToken = sh_Pref.getString(context.getString(R.string.key_access_token),"");
			

			json.put(context.getString(R.string.ws_user_id), user_Id); 
			json.put(context.getString(R.string.ws_access_token),accessToken);
			json.put(context.getString(R.string.ws_wink_similar),wink_similar);
			json.put(context.getString(R.string.ws_wink_around_me),wink_around_me);
			json.put(context.getString(R.string.ws_user_check_me),user_check_me);
			json.put(context.getString(R.string.ws_user_around_me),user_around_me);
			json.put(context.getString(R.string.ws_new_msg),new_msg);
			json.put(context.getString(R.string.ws_new_frd_request),new_frnd_request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	private void parseJSONResponse(String jsonData) {
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// The code and message are stored before the success check, so a failed reply still
			// leaves both readable.
			errorCode = jsonObj.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonObj.getString(context.getString(R.string.ws_error_msg));

			// The code must be exactly "200". On any other code, message keeps its previous value,
			// which is "" on a fresh instance.
			if (errorCode.equals("200")) {
				if(jsonObj.has(context.getString(R.string.ws_response))){
					message = jsonObj.getString(context.getString(R.string.ws_response));
				}
			}
		} catch (JSONException e) {
			// On a parse failure, fields read before the failing key keep their new values, and
			// the rest keep whatever they held before.
			e.printStackTrace();
		}
	}
}
