/*
 * Loads the next page of either winks or users for the find-on-map screen. The mode is fixed when
 * the object is built and picks both the endpoint and the parser that executeService uses. Each
 * executeService call posts the location and a page counter, then returns a new list of
 * FindOnMapModel pins. The same call also updates errorCode, errorMessage and lastPage, which
 * callers read through the getters after it returns. Before the first call, isLastPage reports
 * true.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.FindOnMapModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSFindMapLoadMore {
	/**
	 * Log tag for the request and response traces below.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private Context context;
	private String errorCode = "";
	private String errorMessage = "";
	/**
	 * The initial true is always replaced by the constructor argument. true selects the winks
	 * endpoint and parser, and false selects users.
	 */
	private boolean isWinksSelected = true;
	/**
	 * Each response overwrites it with the ws_count_less flag, which is true on the last page.
	 */
	private boolean lastPage = true;

	public WSFindMapLoadMore(Context context, boolean isWinksSelected) {
		this.context = context;
		this.isWinksSelected = isWinksSelected;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Both branches build the same request and differ only in endpoint and parser. The counter
	 * goes to the server unchanged under ws_start. A non-200 reply or an unreadable body returns
	 * an empty list, so an empty result alone does not mean the last page was reached.
	 */
	public ArrayList<FindOnMapModel> executeService(String lat, String longitude, String counter) {
		String url;
		String jsonRequest;
		String jsonResponse;
		ArrayList<FindOnMapModel> arryFindOnMapPins;

		if (isWinksSelected) {
			url = context.getString(R.string.live_url) + context.getString(R.string.ws_findmap_winksloadmore);
			jsonRequest = generateRequestJson(lat, longitude, counter);
			jsonResponse = WebService.postData(url, jsonRequest);
			arryFindOnMapPins = parseWinksJSONResponse(jsonResponse);
		} else {
			url = context.getString(R.string.live_url) + context.getString(R.string.ws_findmap_usersloadmore);
			jsonRequest = generateRequestJson(lat, longitude, counter);
			jsonResponse = WebService.postData(url, jsonRequest);
			arryFindOnMapPins = parseUsersJSONResponse(jsonResponse);
		}
		return arryFindOnMapPins;
	}

	/**
	 * Unlike the initial search, this request has no filter, radius or dates. It adds only the
	 * paging counter to the identity and location fields. If a put throws, the partly built object
	 * is still returned.
	 */
	private String generateRequestJson(String lat, String longitude, String counter) {
		JSONObject jsonObject = new JSONObject();
		try {

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceIMEI = tm.getDeviceId();
			SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			jsonObject.put(context.getString(R.string.ws_device_id), deviceIMEI);
			jsonObject.put(context.getString(R.string.ws_device_type), context.getString(R.string.ws_android));
			jsonObject.put(context.getString(R.string.ws_user_id),
					preferences.getString(context.getString(R.string.key_user_id), ""));
			jsonObject.put(context.getString(R.string.ws_lattitude), lat);
			jsonObject.put(context.getString(R.string.ws_longitude), longitude);
			jsonObject.put(context.getString(R.string.ws_start), counter);
			// logged before the access token is added
			Log.e(TAG, "*** REQUEST for find on map data*** :" + jsonObject.toString());
			jsonObject.put(context.getString(R.string.ws_access_token),
					preferences.getString(context.getString(R.string.key_access_token), ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	// loading the response array
	private ArrayList<FindOnMapModel> parseWinksJSONResponse(String jsonResponse) {
		// The raw reply is logged before parsing, so failing bodies also show up in the log.
		Log.e(TAG, "***RESPONSE for Find On map wink data**** : " + jsonResponse);
		// A new list on every call, so each returned page is independent of earlier ones.
		ArrayList<FindOnMapModel> arryFindOnMapPins = new ArrayList<FindOnMapModel>();
		try {
			JSONObject jsonMain = new JSONObject(jsonResponse);
			errorCode = jsonMain.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonMain.getString(context.getString(R.string.ws_error_msg));
			// Read before the status check, so even a non-200 reply must carry this key. If the
			// key is missing, the exception leaves lastPage at its previous value and the returned
			// list empty.
			lastPage = jsonMain.getBoolean(context.getString(R.string.ws_count_less));
			if (errorCode.equalsIgnoreCase("200")) {
				// Both parsers read their entries from the same array key, ws_arry_name_data.
				JSONArray jsonWinksListArry = jsonMain.getJSONArray(context.getString(R.string.ws_arry_name_data));
				FindOnMapModel findOnMapModel;
				for (int i = 0; i < jsonWinksListArry.length(); i++) {
					findOnMapModel = new FindOnMapModel();
					// The id keys here are ws_winkid and ws_userid, not the ws_wink_id and
					// ws_user_id used by the initial search. The place key is the literal "place".
					findOnMapModel.setStrWinkId(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_winkid)));
					findOnMapModel.setStrUserId(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_userid)));
					findOnMapModel.setStrDescription(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_description)));
					findOnMapModel.setStrWinkPlace(jsonWinksListArry.getJSONObject(i)
							.getString("place"));
					findOnMapModel.setStrPlacdate(jsonWinksListArry.getJSONObject(i)
							.getString("placedate"));
					// A JSON null reads back as the text "null", so both that and an empty string
					// leave the picture unset. Otherwise the path is prefixed with live_image_url.
					if (jsonWinksListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null
							&& !"null".equals(jsonWinksListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)))
							&& jsonWinksListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0) {
						findOnMapModel.setStrProfilePic(context.getString(R.string.live_image_url)
								+ jsonWinksListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)));
					}
					// Latitude is read through the ws_lattitude resource, where the initial search
					// reads the literal "latitude".
					findOnMapModel.setStrLatitude(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_lattitude)));
					findOnMapModel.setStrLongitude(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_longitude)));
					findOnMapModel.setStrUserName(jsonWinksListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_user_name)));

					// No list identifier or date-time is set on these pins, unlike pins from the
					// initial search.
					arryFindOnMapPins.add(findOnMapModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arryFindOnMapPins;
	}

	// loading the response array
	private ArrayList<FindOnMapModel> parseUsersJSONResponse(String jsonResponse) {
		ArrayList<FindOnMapModel> arryFindOnMapPins = new ArrayList<FindOnMapModel>();

		try {
			JSONObject jsonMain = new JSONObject(jsonResponse);
			errorCode = jsonMain.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonMain.getString(context.getString(R.string.ws_error_msg));
			lastPage = jsonMain.getBoolean(context.getString(R.string.ws_count_less));
			// A non-200 code skips the loop, and the empty list is returned with errorCode and
			// lastPage already updated.
			if (errorCode.equalsIgnoreCase("200")) {
				JSONArray jsonUsersListArry = jsonMain.getJSONArray(context.getString(R.string.ws_arry_name_data));
				FindOnMapModel findOnMapModel;
				for (int i = 0; i < jsonUsersListArry.length(); i++) {
					findOnMapModel = new FindOnMapModel();
					findOnMapModel.setStrUserId(jsonUsersListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_userid)));
					findOnMapModel.setStrUserName(jsonUsersListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_username)));
					findOnMapModel.setStrGender(jsonUsersListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_gender)));
					findOnMapModel.setStrStatus(jsonUsersListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_status)));
					if (jsonUsersListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null
							&& !"null".equals(jsonUsersListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)))
							&& jsonUsersListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0) {
						findOnMapModel.setStrProfilePic(context.getString(R.string.live_image_url)
								+ jsonUsersListArry.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)));
					}
					findOnMapModel.setStrLatitude(jsonUsersListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_lattitude)));
					findOnMapModel.setStrLongitude(jsonUsersListArry.getJSONObject(i)
							.getString(context.getString(R.string.ws_longitude)));

					arryFindOnMapPins.add(findOnMapModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arryFindOnMapPins;
	}
}
