/*
 * Loads the details of one wink from the server. executeService posts the device id, device type,
 * stored access token and user id, and the requested wink id. It passes the reply through
 * parseJSONResponse, which copies the fields into this object, and then returns the raw reply
 * text. Callers check getErrorCode and read the getters afterwards. Fields that are not found in
 * the reply keep their previous values, which are "" on a new instance.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.vellerix.geowinks.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WSMywinksDetail {

	private Context wsContext;
	private String deviceId = ""; // Device id.
	private String userId = "";
	private String winkId = ""; // Wink Id string for which detail is to be
								// fetched
	private String errorCode = "";
	private String errorMsg = "";

	private String address = "";
	private String placeName = "";
	private String description = "";
	private String image = "";
	private String imagePath = "";
	private String placeDateTime = "";
	private String latitude = "";
	private String longitude = "";
	private String dateTime = "";
	private String zipCode = "";
	private String status = "";
	private String isActive = "";

	public WSMywinksDetail(Context mContext) {
		this.wsContext = mContext;

	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getWinkId() {
		return winkId;
	}

	public String getUserId() {
		return userId;
	}

	/** Returns the error code of the response */
	public String getErrorCode() {
		return errorCode;

	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getAddress() {
		return address;
	}

	public String getIsActive() {
		return isActive;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getStatus() {
		return status;
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getPlaceDateTime() {
		return placeDateTime;
	}

	/**
	 * The return value is the server's reply before parsing; the parsed values reach the caller
	 * only through the getters.
	 */
	public String executeService(String strWinkID) {

		final String url = wsContext.getString(R.string.live_url)
				+ wsContext.getString(R.string.ws_detail_url);

		String response = WebService.postData(url,
				generateRequestJson(strWinkID));
		response = parseJSONResponse(response);

		return response;
	}

	/**
	 * Creates request string for the web service
	 * 
	 * @return request string
	 */
	private String generateRequestJson(String strwinkId) {
		JSONObject jsonObject = new JSONObject();
		// A null device id here leaves the device id key out of the request, because org.json's
		// put drops null values.
		TelephonyManager tm = (TelephonyManager) wsContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceIMEI = tm.getDeviceId();

		SharedPreferences preferences = wsContext.getSharedPreferences(wsContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		try {
			// prepare json for request
			jsonObject.put(wsContext.getString(R.string.ws_device_id),deviceIMEI);
			jsonObject.put(wsContext.getString(R.string.ws_device_type),wsContext.getString(R.string.ws_android));
			jsonObject.put(wsContext.getString(R.string.ws_access_token),preferences.getString(wsContext.getString(R.string.key_access_token), ""));
			jsonObject.put(wsContext.getString(R.string.ws_user_id),preferences.getString(wsContext.getString(R.string.key_user_id), ""));
			// The wink id is passed through unchecked, so an empty or unknown id is left for the
			// server to reject.
			jsonObject.put(wsContext.getString(R.string.ws_wink_id),strwinkId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Parses the response and extract data from it
	 * 
	 * @param response
	 *            response from the web service
	 * @return the unchanged response
	 */
	private String parseJSONResponse(String response) {
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(response);

			// Fields are read in a fixed order, and getString throws on the first missing key. If
			// the place name is absent, for example, the error fields, wink id, user id and
			// address are set, while latitude and everything after it stay unchanged.
			errorCode = jsonResponse.getString(wsContext.getString(R.string.ws_error_code));
			errorMsg = jsonResponse.getString(wsContext.getString(R.string.ws_error_msg));
			// winkId and userId come from the reply rather than the request, so they show what the
			// server actually returned.
			winkId = jsonResponse.getString(wsContext.getString(R.string.ws_wink_id));
			userId = jsonResponse.getString(wsContext.getString(R.string.ws_user_id));
			address = jsonResponse.getString(wsContext.getString(R.string.ws_address));
			placeName = jsonResponse.getString(wsContext.getString(R.string.ws_place_name));
			latitude = jsonResponse.getString(wsContext.getString(R.string.ws_lattitude));
			longitude = jsonResponse.getString(wsContext.getString(R.string.ws_longitude));
			placeDateTime = jsonResponse.getString(wsContext.getString(R.string.ws_place_datetime));
			description = jsonResponse.getString(wsContext.getString(R.string.ws_description));

			// The image is set only when the field is non-empty and is not the text "null" that
			// getString gives for a JSON null. Otherwise both image fields keep their earlier
			// values.
			if (jsonResponse.getString(wsContext.getString(R.string.ws_wink_image)) != null
					&& !"null".equals(jsonResponse.getString(wsContext.getString(R.string.ws_wink_image)))
					&& jsonResponse.getString(wsContext.getString(R.string.ws_wink_image)).length() > 0) {
				// image holds the full URL, the live image base plus the relative path. For
				// "w/1.jpg" it is that base followed by "w/1.jpg".
				image = wsContext.getString(R.string.live_image_url)
						+ jsonResponse.getString(wsContext.getString(R.string.ws_wink_image));
				// imagePath keeps just the relative path returned by the server, as needed by
				// callers that re-send or store it.
				imagePath = jsonResponse.getString(wsContext.getString(R.string.ws_wink_image));
			}
			// zipCode is read last, so a missing wink image key or any earlier missing key also
			// leaves it unset.
			zipCode = jsonResponse.getString(wsContext.getString(R.string.ws_zipcode));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}
}
