/*
 * Deletes a wink by posting its id with the stored access token and user id, then copies the
 * reply's response text, error message and error code into fields. executeService returns the raw
 * reply, and the getters return null until a reply has been parsed.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRemoveWinks {

	private String strResponse;
	private String strMassage;
	private String strMassageCode;

	public String getStrResponse() {
		return strResponse;
	}

	public String getStrMassage() {
		return strMassage;
	}

	public String getStrMassageCode() {
		return strMassageCode;
	}

	private Context wsContext;

	public WSRemoveWinks(Context mContext) {
		wsContext = mContext;
	}

	/**
	 * Returns the raw reply string whatever the parse outcome, so callers can inspect it even when
	 * parsing failed.
	 */
	public String executeService(String winkID) {
		String mRequestURL = wsContext.getString(R.string.live_url) + wsContext.getString(R.string.ws_wink_delete_url);
		String mRequestJSON = generateRequestJson(winkID);
		String mResponseJSON = WebService.postData(mRequestURL, mRequestJSON);
		parseJSONResponse(mResponseJSON);
		return mResponseJSON;
	}

	private String generateRequestJson(String winkId) {
		JSONObject jsonObject = new JSONObject();

		SharedPreferences sharedPreferences = wsContext
				.getSharedPreferences(wsContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		try {
			jsonObject.put(wsContext.getString(R.string.ws_access_token),
					sharedPreferences.getString(wsContext.getString(R.string.key_access_token), ""));
			jsonObject.put(wsContext.getString(R.string.ws_user_id),
					sharedPreferences.getString(wsContext.getString(R.string.key_user_id), ""));
			jsonObject.put(wsContext.getString(R.string.ws_wink_id), winkId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private String parseJSONResponse(String mResponseJSON) {
		JSONObject oJsonResponseObject = null;
		try {
			oJsonResponseObject = new JSONObject(mResponseJSON);

			// The keys here are literals, not string resources. A reply without "response", as an
			// error reply may be, leaves only that field null.
			strResponse = oJsonResponseObject.optString("response", null);
			// Read in this order, so a reply missing error_msg leaves both message fields as they
			// were, while one missing only error_code leaves just the code as it was.
			strMassage = oJsonResponseObject.getString("error_msg");
			strMassageCode = oJsonResponseObject.getString("error_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResponseJSON;
	}
}
