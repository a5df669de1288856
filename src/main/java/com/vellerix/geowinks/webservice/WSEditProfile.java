/*
 * Sends the user's edited profile to the server and keeps the outcome for the caller.
 * executeService posts the seven supplied fields together with the stored user id and access
 * token, then parses the reply. The caller reads the result through the getters afterwards,
 * because executeService returns nothing.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSEditProfile {

	private Context context;
	private String message = "";
	private String errorCode = "";
	private String errorMessage = "";
	private int isNewUser;

	public WSEditProfile(Context context) {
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
	 * Results appear only through getErrorCode, getErrorMessage and getMessage, so read them after
	 * this returns.
	 */
	public void executeService(String username,String email_id,String gender,String seeking,String description,String pic_extension,String pic) {
		String url = context.getString(R.string.live_url)+context.getString(R.string.ws_edit_profile); 
		String jsonData = WebService.postData(url,generateRequestJson(username,email_id,gender,seeking,description,pic_extension,pic));
		parseJSONResponse(jsonData);
	}

	/**
	 * All seven arguments are sent exactly as given, with no checks. User id and access token come
	 * from private preferences and default to "" when missing.
	 */
	private String generateRequestJson(String username,String email_id,String gender,String seeking,String description,String pic_extension,String pic) {
		JSONObject json = new JSONObject();
		try {
			SharedPreferences sh_Pref = context.getSharedPreferences(context.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			String user_Id = sh_Pref.getString(context.getString(R.string.key_user_id), "");
			String accessToken = sh_Pref.getString(context.getString(R.string.key_access_token),"");
			

			json.put(context.getString(R.string.ws_username),username);
			json.put(context.getString(R.string.ws_user_id), user_Id); 
			json.put(context.getString(R.string.ws_access_token),accessToken);
			json.put(context.getString(R.string.ws_email_id),email_id);
			json.put(context.getString(R.string.ws_gender),gender);
			json.put(context.getString(R.string.ws_seeking),seeking);
			json.put(context.getString(R.string.ws_description),description);
			json.put(context.getString(R.string.ws_pic_extension),pic_extension);
			json.put(context.getString(R.string.ws_profile_pic),pic);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	private void parseJSONResponse(String jsonData) {
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Both values are stored before the success check, so a failed reply still leaves its
			// code and message readable.
			errorCode = jsonObj.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonObj.getString(context.getString(R.string.ws_error_msg));

			// The match is exact and case-sensitive. On any other code, message keeps its earlier
			// value, which is "" on a fresh instance.
			if (errorCode.equals("200")) {
				if(jsonObj.has(context.getString(R.string.ws_response))){
					message = jsonObj.getString(context.getString(R.string.ws_response));
				}
			}
		} catch (JSONException e) {
			// If a key is missing, fields read before the failure keep their new values and the
			// rest keep their old ones.
			e.printStackTrace();
		}
	}
}
