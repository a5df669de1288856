/*
 * Registers a new account and uploads a profile picture path for it. executeService sends the form
 * values with device details, the push registration id from GCMRegistrar and the app version. On
 * code "200" it saves the returned user id, jabber id and access token to the SharedPreferences
 * file named after app_name. executeImgUploadService reads that user id and token back, so it
 * depends on a successful sign-up first; otherwise it sends empty strings. Each call replaces the
 * error code and message that the getters return.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSSignUp {

	private String message = "", errorCode = "", errorMessage = "";
	private int isNewUser;
	private Context context;

	public WSSignUp(Context context) {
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

	public void executeService(String username, String email_id,
			String password, String gender, String seeking, String status,
			String loginFrom, String userid, String description) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_signup);
		String httpResponse = WebService.postData(url, generateRequestJson(
				username, email_id, password, gender, seeking, status,
				loginFrom, userid, description));
		parseJSONResponse(httpResponse);
	}
	
	public void executeImgUploadService(String picPath) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_signup_image);
		String httpResponse = WebService.postData(url, generateRequestJson(
				picPath));
		parseResponse(httpResponse);
	}

	private String generateRequestJson(String username, String email_id,
			String password, String gender, String seeking, String status,
			String loginFrom, String userid, String description) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The TelephonyManager device id is tried first; when it is null, the Settings.Secure
			// ANDROID_ID string goes under the same key instead.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();
			if (tmDevice != null) {
				jsonObject.put(context.getString(R.string.ws_device_id),
						tmDevice);
			} else {
				jsonObject
						.put(context.getString(R.string.ws_device_id),
								Settings.Secure.getString(
										context.getContentResolver(),
										Settings.Secure.ANDROID_ID));
			}

			jsonObject.put(context.getString(R.string.ws_device_type),
					context.getString(R.string.ws_android));

			// Android's JSONObject removes a key when given a null value, so any null form
			// argument is left out of the body rather than sent as null.
			jsonObject.put(context.getString(R.string.ws_username), username);
			jsonObject.put(context.getString(R.string.ws_email_id), email_id);
			jsonObject.put(context.getString(R.string.ws_password), password);
			jsonObject.put(context.getString(R.string.ws_gender), gender);
			jsonObject.put(context.getString(R.string.ws_seeking), seeking);
			jsonObject.put(context.getString(R.string.ws_status), status);

			jsonObject.put(context.getString(R.string.ws_login_from), loginFrom);
			jsonObject.put(context.getString(R.string.ws_login_with_id), userid);
			jsonObject.put(context.getString(R.string.ws_description),description);

			jsonObject.put(context.getString(R.string.ws_push_string),
					GCMRegistrar
							.getRegistrationId(context));
			
			// The version lookup has its own try, so a NameNotFoundException drops only the
			// version key and the rest of the body is still sent.
			try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version= pinfo.versionName;
			jsonObject.put(context.getString(R.string.ws_version_no), version);
			
			
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	private String generateRequestJson(String picPath) {
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String userId = prefs.getString(
					context.getString(R.string.key_user_id), "");
			String accessToken = prefs.getString(
					context.getString(R.string.key_access_token), "");

			jsonObject.put(context.getString(R.string.ws_user_id), userId);
			jsonObject.put(context.getString(R.string.ws_access_token),
					accessToken);
			jsonObject.put(context.getString(R.string.ws_profile_pic),
					picPath);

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
			
			// Credentials are saved only for code "200"; any other code leaves the stored ones as
			// they were.
			if(errorCode.equals("200")) {
			// All three values are read before the editor opens, so if one is missing getString
			// throws and nothing is written, never a partial set.
			String userId = jsonObject.getString(context
					.getString(R.string.ws_user_id));
			String jabberId = jsonObject.getString(context
					.getString(R.string.ws_jabber_id));
			String accessToken = jsonObject.getString(context
					.getString(R.string.ws_access_token));

			SharedPreferences pref = context.getSharedPreferences(
					context.getString(R.string.app_name),
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = pref.edit();
			editor.putString(context.getString(R.string.key_user_id), userId);
			editor.putString(context.getString(R.string.key_jabber_id), jabberId);
			editor.putString(context.getString(R.string.key_access_token), accessToken);
			// The login flag is set together with the credentials; commit writes synchronously, so
			// a service called right after sees the new id and token.
			editor.putBoolean(context.getString(R.string.key_is_login), true);
			editor.commit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike parseJSONResponse this stores nothing; message is taken only for code "200" when the
	 * response key exists.
	 */
	private void parseResponse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			errorCode = jsonObject.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonObject.getString(context
					.getString(R.string.ws_error_msg));
			
			if(errorCode.equals("200")) {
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
