/*
 * Sends a forgot-password request made of the email id and the app's version name, then keeps the
 * reply's fields for the caller. executeService builds the JSON, posts it through
 * WebService.postData and parses the reply into errorCode, errorMessage and message. Callers read
 * these through the getters once executeService returns.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSForgotPassword {
	private int isNewUser;
	private Context context;
	private String message = "";
	private String errorCode = "";
	private String errorMessage = "";

	public WSForgotPassword(Context context) {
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
	 * The getters reflect this call only after it returns. A failed parse leaves them at their
	 * earlier values.
	 */
	public void executeService(String email_id) {
		String url = context.getString(R.string.live_url) + context.getString(R.string.ws_forgotpassword);
		String jsonRequest = generateRequestJson(email_id);
		String jsonResponse = WebService.postData(url, jsonRequest);
		parseJSONResponse(jsonResponse);
	}

	private String generateRequestJson(String email_id) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(context.getString(R.string.ws_email_id), email_id);
			// The version lookup has its own try, so a failed package lookup only leaves the
			// version key out while the email is still sent.
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
						0);
				String version = pInfo.versionName;
				Log.e("version name", "::" + version);
				jsonObject.put(context.getString(R.string.ws_version_no), version);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	// loading the response array
	private void parseJSONResponse(String jsonResponse) {
		try {
			JSONObject jsonResponseObject = new JSONObject(jsonResponse);
			errorCode = jsonResponseObject.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponseObject.getString(context.getString(R.string.ws_error_msg));

			// The response text is optional. When it is absent, message keeps its previous value,
			// which is "" on a fresh object.
			if(jsonResponseObject.has(context.getString(R.string.ws_response)))
				message = jsonResponseObject.getString(context.getString(R.string.ws_response));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
