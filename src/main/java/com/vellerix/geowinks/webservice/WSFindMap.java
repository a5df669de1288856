/*
 * Runs one find-on-map search against the server and hands the resulting map pins to the screen
 * that asked for them. executeService saves the north, south and bounds arguments in fields, posts
 * the JSON built by generateRequestJson through WebService.postData, and passes the reply to
 * parseJSONResponse. The parser records the status fields, then turns three reply arrays into one
 * flat list of FindOnMapModel pins: users first, then winks, then the caller's own winks. Each pin
 * is tagged with a list identifier that tells which array it came from. Whatever the outcome, the
 * list goes to FindOnMapActivity.setArryFindOnMap, so the Context must be that activity.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vellerix.geowinks.FindOnMapActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.FindOnMapModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSFindMap {
	private Context context;
	private String errorCode = "";
	private String errorMessage = "";
    /**
     * Both counts are copied as text from the reply. They keep their previous value, "" at first,
     * when the reply cannot be read as far as their keys.
     */
    private String finalCount = "";
    private String displayCount = "";
	/**
	 * Scratch holder kept as a field. Each loop pass assigns a new instance, so every list entry
	 * is a distinct object.
	 */
	private FindOnMapModel findOnMapModel;
	/**
	 * One list for the life of this object. Every parse passes this same instance to the activity,
	 * and the next parse clears it before adding new pins.
	 */
	private ArrayList<FindOnMapModel> arryFindOnMapPins;
    private LatLngBounds bounds;
    /**
     * Taken from the latest executeService call and parsed as doubles while user entries are read.
     * They are never sent to the server.
     */
    private String nLat, nLong, sLat, sLong;

	public WSFindMap(Context context) {
		this.context = context;
		arryFindOnMapPins = new ArrayList<FindOnMapModel>();
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getFinalCount() {
		return finalCount;
	}

	public String getDisplayCount() {
		return displayCount;
	}

	/**
	 * Only lat, longitude, filter, dates and radius go into the request. The four corner strings
	 * and latLngBounds are kept for the parse step, so they must be set on every call.
	 */
	public void executeService(String lat, String longitude, String strFilterBy, String strStartdate, String strEnddate, String radius,String northLat,String northLong,String southLat,String southLong,LatLngBounds latLngBounds) {
		// Endpoint is the live base URL followed by the find-map path, both from string resources.
		String url = context.getString(R.string.live_url) + context.getString(R.string.ws_findmap_url);
        nLat =northLat;nLong =northLong;
        sLat=southLat;sLong=southLong;bounds=latLngBounds;
        String jsonRequest = generateRequestJson(lat, longitude, strFilterBy, strStartdate, strEnddate, radius);
		String jsonResponse = WebService.postData(url, jsonRequest);
		parseJSONResponse(jsonResponse);
	}

	/**
	 * Request keys come from string resources. The access token and user id come from the
	 * SharedPreferences file named after the app, with "" when they were never stored. If a put
	 * throws JSONException, whatever was added so far is still serialized and sent.
	 */
	private String generateRequestJson(String lat, String longitude, String strFilterBy, String strStartdate, String strEnddate, String radius) {
		JSONObject jsonObject = new JSONObject();
		try {

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceIMEI = tm.getDeviceId();
			SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			jsonObject.put(context.getString(R.string.ws_device_id), deviceIMEI);
			jsonObject.put(context.getString(R.string.ws_device_type), context.getString(R.string.ws_android));
			jsonObject.put(context.getString(R.string.ws_access_token),
					preferences.getString(context.getString(R.string.key_access_token), ""));
			jsonObject.put(context.getString(R.string.ws_user_id),
					preferences.getString(context.getString(R.string.key_user_id), ""));
			jsonObject.put(context.getString(R.string.ws_lattitude), lat);
			jsonObject.put(context.getString(R.string.ws_longitude), longitude);
			jsonObject.put(context.getString(R.string.ws_filter_by), strFilterBy);
			jsonObject.put(context.getString(R.string.ws_radius), radius);
			jsonObject.put(context.getString(R.string.ws_from_date), strStartdate);
			jsonObject.put(context.getString(R.string.ws_to_date), strEnddate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}


	// loading the response array
	private void parseJSONResponse(String jsonResponse) {
		try {
			JSONObject jsonMain = new JSONObject(jsonResponse);
			// getString throws when a key is missing. Control then jumps to the catch, and every
			// status field after the missing key keeps its old value.
			errorCode = jsonMain.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonMain.getString(context.getString(R.string.ws_error_msg));

            finalCount = jsonMain.getString(context.getString(R.string.ws_final_count));
            displayCount = jsonMain.getString(context.getString(R.string.ws_display_count));
			JSONArray jsonUserArry;
			// The clear runs only after all four status strings are read. An unreadable reply, or
			// one missing any of them, skips the clear, so the activity receives the previous
			// call's pins again.
			arryFindOnMapPins.clear();
			// Only the text "200", in any letter case, fills the list. For example, an errorCode
			// of "404" leaves the list cleared and empty, and that empty list is what the activity
			// receives.
			if (errorCode.equalsIgnoreCase("200")) {

				// All three arrays are fetched before any loop runs. If one is missing, the
				// exception hits before a pin is added, and an empty list is passed on.
				JSONArray jsonWinksListArry = jsonMain.getJSONArray(context.getString(R.string.ws_arry_wink_list));
				
				jsonUserArry = jsonMain.getJSONArray(context.getString(R.string.ws_arry_user_list));
			
				JSONArray jsonMyWinkArry = jsonMain.getJSONArray(context.getString(R.string.ws_arry_mywink));

				// If a JSONException is thrown partway through any loop, the pins added so far
				// stay in the list and are still delivered.
				for (int i = 0; i < jsonUserArry.length(); i++) {
					findOnMapModel = new FindOnMapModel();
					
					findOnMapModel.setStrUserId(jsonUserArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_user_id)));
					findOnMapModel.setStrUserName(jsonUserArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_username)));

					// A JSON null comes back from getString as the text "null", so both that and
					// an empty value leave the profile pic unset. Otherwise the relative path is
					// prefixed with live_image_url.
					if (jsonUserArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null
							&& !"null".equals(jsonUserArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)))
							&& jsonUserArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0) {
						findOnMapModel.setStrProfilePic(context
								.getString(R.string.live_image_url)
								+ jsonUserArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)));
					}
					// the results of these checks are not used
					if(Double.parseDouble(jsonUserArry.getJSONObject(i).getString("latitude"))>Double.parseDouble(sLat)&&Double.parseDouble(jsonUserArry.getJSONObject(i).getString("latitude"))<Double.parseDouble(nLat)&&Double.parseDouble(jsonUserArry.getJSONObject(i).getString("longitude"))>Double.parseDouble(sLong)&&Double.parseDouble(jsonUserArry.getJSONObject(i).getString("longitude"))< Double.parseDouble(nLong)){
					}
					bounds.contains(new LatLng(Double.parseDouble(jsonUserArry.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonUserArry.getJSONObject(i).getString("longitude"))));
					
					// User pins carry gender, status, coordinates and date-time. The status and
					// latitude keys are literals, while the longitude key comes from a resource.
					findOnMapModel.setStrGender(jsonUserArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_gender)));
					findOnMapModel.setStrStatus(jsonUserArry.getJSONObject(i)
							.getString("status"));
					findOnMapModel.setStrLatitude(jsonUserArry.getJSONObject(i)
							.getString("latitude"));
					findOnMapModel.setStrLongitude(jsonUserArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_longitude)));
					findOnMapModel.setStrDateTime(jsonUserArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_datetime)));
					// The identifier lets the consumer tell user pins apart from wink pins
					// (identifier_wink) and own-wink pins (identifier_mywink) in the single mixed
					// list.
					findOnMapModel.setListIdentifier(context.getResources().getString(R.string.identifier_user));
					
					arryFindOnMapPins.add(findOnMapModel);
				}
			
				// Wink pins carry wink id, place, place date and description but no gender or
				// status. Several of their keys are literals rather than resources.
				for (int i = 0; i < jsonWinksListArry.length(); i++) {
					findOnMapModel = new FindOnMapModel();
					findOnMapModel.setStrUserId(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_user_id)));
					findOnMapModel.setStrWinkId(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_wink_id)));
					findOnMapModel.setStrWinkPlace(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_wink_place)));
					findOnMapModel.setStrPlacdate(jsonWinksListArry.getJSONObject(i)
							.getString("placedate"));
					if (jsonWinksListArry.getJSONObject(i).getString("profile_pic") != null
							&& !"null".equals(jsonWinksListArry.getJSONObject(i).getString("profile_pic"))
							&& jsonWinksListArry.getJSONObject(i).getString("profile_pic").length() > 0) {
						findOnMapModel.setStrProfilePic(context
								.getString(R.string.live_image_url)
								+ jsonWinksListArry.getJSONObject(i).getString("profile_pic"));
					}
					findOnMapModel.setStrUserName(jsonWinksListArry.getJSONObject(i)
							.getString("username"));
					findOnMapModel.setStrDescription(jsonWinksListArry.getJSONObject(i)
							.getString("description"));
					findOnMapModel.setStrLatitude(jsonWinksListArry.getJSONObject(i)
							.getString("latitude"));
					findOnMapModel.setStrLongitude(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_longitude)));
					findOnMapModel.setStrDateTime(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_datetime)));
					findOnMapModel.setListIdentifier(context.getResources().getString(R.string.identifier_wink));
					
					arryFindOnMapPins.add(findOnMapModel);
					
				}
				
				// Own-wink entries hold the same fields as winks, read mostly through resource
				// keys, and are tagged identifier_mywink.
				for (int i = 0; i < jsonMyWinkArry.length(); i++) {
					findOnMapModel = new FindOnMapModel();
					findOnMapModel.setStrUserId(jsonMyWinkArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_user_id)));
					findOnMapModel.setStrWinkId(jsonMyWinkArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_wink_id)));
					findOnMapModel.setStrLatitude(jsonMyWinkArry.getJSONObject(i)
							.getString("latitude"));
					findOnMapModel.setStrLongitude(jsonMyWinkArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_longitude)));
					findOnMapModel.setStrWinkPlace(jsonMyWinkArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_wink_place)));
					findOnMapModel.setStrPlacdate(jsonMyWinkArry.getJSONObject(i)
							.getString("placedate"));
					if (jsonMyWinkArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null
							&& !"null".equals(jsonMyWinkArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)))
							&& jsonMyWinkArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0) {
						findOnMapModel.setStrProfilePic(context
								.getString(R.string.live_image_url)
								+ jsonMyWinkArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)));
					}
					findOnMapModel.setStrUserName(jsonMyWinkArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_username)));
					findOnMapModel.setStrDescription(jsonMyWinkArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_description)));
					findOnMapModel.setStrDateTime(jsonMyWinkArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_datetime)));
					findOnMapModel.setListIdentifier(context.getResources().getString(R.string.identifier_mywink));
					
					arryFindOnMapPins.add(findOnMapModel);
					
				}
				
			}
		} catch (JSONException e) {
			// After the stack trace, execution falls through to the activity callback, so the
			// screen is notified even when parsing fails.
			e.printStackTrace();
		}
		((FindOnMapActivity) context).setArryFindOnMap(arryFindOnMapPins);
	}
}
