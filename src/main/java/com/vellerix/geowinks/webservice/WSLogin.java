/*
 * Logs a user in and stores the session that the other services depend on. executeService builds a
 * JSON body with the device id, device type, push registration id, login source, login id, user
 * name, password and app version name. It posts that body and hands the reply to
 * parseJSONResponse. On code "200", parseJSONResponse writes the user id, jabber id, access token
 * and a logged-in flag into the app-named preferences file. The location, logout and wink services
 * later read those values back from that file.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSLogin {

	private Context context;
	private String message = "";
	private String errorCode = "";
	private String errorMessage = "";
	private int isNewUser;

	public WSLogin(Context context) {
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

	public void executeService(String userName, String password,String loginFrom, String userId) {
		
		// The endpoint is the shared live base URL with the login path appended.
		final String url = context.getString(R.string.live_url)+ context.getString(R.string.ws_login);
		String response = WebService.postData(url, generateRequestJson(userName,password,loginFrom,userId));
		parseJSONResponse(response);
	
	}

	private String generateRequestJson(String userName, String password,String loginFrom, String logWithId) {
		// create JSON object
		JSONObject jsonObject = new JSONObject();

		try {

			// get device id
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();

			// If TelephonyManager gives no device id, the secure ANDROID_ID is sent under the same
			// key instead.
			if (tmDevice != null) {
				jsonObject.put(context.getString(R.string.ws_device_id),tmDevice);
			} else {
				jsonObject.put(context.getString(R.string.ws_device_id),Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			}
			jsonObject.put(context.getString(R.string.ws_device_type),context.getString(R.string.ws_android));

			// get RegistrationId
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			// register only starts registration. getRegistrationId reads whatever id is stored at
			// that moment, so on a first login the push id sent may still be empty.
			if (!GCMRegistrar.isRegistered(context)) {
				// If checkDevice or checkManifest throws, the exception is not a JSONException, so
				// it passes out of executeService and no request is sent.
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID"); // project
																		// no.
			}
			final String regId = GCMRegistrar.getRegistrationId(context);

			jsonObject.put(context.getString(R.string.ws_push_string), regId);
			jsonObject.put(context.getString(R.string.ws_login_from),loginFrom);
			jsonObject.put(context.getString(R.string.ws_login_with_id),logWithId);
			jsonObject.put(context.getString(R.string.ws_username), userName);
			jsonObject.put(context.getString(R.string.ws_password), password);

			try {
				// The version lookup has its own catch, so a missing package name only leaves out
				// the version field and the rest of the body is still sent.
				String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				jsonObject.put(context.getString(R.string.ws_version_no),versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String response) {
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(response);

			// extract data from it
			errorCode = jsonResponse.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponse.getString(context.getString(R.string.ws_error_msg));
			
			// The three values are read before the editor opens, so if any of them is missing the
			// JSONException skips every write and no partial session is stored.
			if (errorCode.equals("200")) {
				String userId = jsonResponse.getString(context.getString(R.string.ws_user_id));
				String jabberId = jsonResponse.getString(context.getString(R.string.ws_jabber_id));
				String accessToken = jsonResponse.getString(context.getString(R.string.ws_access_token));

				SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(context.getString(R.string.key_user_id), userId);
				editor.putString(context.getString(R.string.key_jabber_id),jabberId);
				editor.putString(context.getString(R.string.key_access_token),accessToken);
				// The logged-in flag is stored only here, and only together with a complete set of
				// credentials.
				editor.putBoolean(context.getString(R.string.key_is_login), true);
				// commit writes synchronously, so the stored credentials are readable by the next
				// service call as soon as executeService returns.
				editor.commit();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
