/*
 * Posts the saved user id and access token with a latitude and longitude to the notification
 * endpoint, then turns the reply into up to four titled sections of NotificationModel items and
 * hands them to the NotificationActivity passed in as the context. executeService builds the
 * request, posts it and parses the reply in that order, so the counts, error code and message read
 * through the getters are ready once it returns. The four counts stay empty strings until a reply
 * with error code 200 parses that far, and each getter returns whatever the latest call left.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vellerix.geowinks.NotificationActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.NotificationModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSNotification {
	private Context context;

	private String errorCode = "";
	private String errorMessage = "";

	/**
	 * Item counts per section as decimal text, for example "3" for a three-element array; each is
	 * written before its section's loop runs, so it is set even if that loop later throws.
	 */
	private String NoOfWinkClose = "";
	private String NoOfWinkSimilar = "";
	private String NoOfwinkUserClose = "";
	private String NoOfWinkUserChecking = "";

	private NotificationModel notificationModel;
	final ArrayList<LinkedHashMap<String, Object>> arrayList;

	public WSNotification(Context context) {
		this.context = context;
		arrayList = new ArrayList<LinkedHashMap<String, Object>>();
	}

	public void executeService(String lat, String longitude) {
		// The endpoint is the live base URL followed by the notification path, both read from
		// string resources.
		String mRequestURL = context.getString(R.string.live_url) + context.getString(R.string.ws_notification_url);
		String mRequestJSON = generateRequestJson(lat, longitude);
		String mResponseJSON = WebService.postData(mRequestURL, mRequestJSON);
		parseJSONResponse(mResponseJSON);
	}

	private String generateRequestJson(String lat, String longitude) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Both credentials come from the private preferences file named after the app; a
			// missing entry is sent as an empty string rather than failing.
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

			jsonObject.put(context.getString(R.string.ws_access_token), sharedPreferences.getString(context.getString(R.string.key_access_token), ""));
			jsonObject.put(context.getString(R.string.ws_user_id), sharedPreferences.getString(context.getString(R.string.key_user_id), ""));
			jsonObject.put(context.getString(R.string.ws_lattitude), lat);
			jsonObject.put(context.getString(R.string.ws_longitude), longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * The built list goes to the activity only if parsing gets past the error fields (and, for
	 * code 200, past every section) without a JSONException. The context must be a
	 * NotificationActivity: any other context throws ClassCastException, which the catch below
	 * does not handle.
	 */
	private void parseJSONResponse(String mResponseJSON) {
		ArrayList<Object> arrayListSearchItems;
		int i;
		// A fresh local list per call; it shadows the field of the same name, and it is this local
		// list that reaches the activity.
		ArrayList<LinkedHashMap<String, Object>> arrayList = new ArrayList<LinkedHashMap<String, Object>>();

		String sectionTitle;
		// One map is shared by all four sections: each section puts its title into it and adds the
		// same map to the list again. With all four arrays present, the list holds that one map
		// four times, each time with the four titles in insertion order.
		LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
		try {
			JSONObject jsonMain = new JSONObject(mResponseJSON);
			// A missing error code or message throws JSONException and jumps to the catch, so no
			// sections are built and the activity is not updated.
			errorCode = jsonMain.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonMain.getString(context.getString(R.string.ws_error_msg));

			// Only code 200 builds sections; any other code still reaches the activity update with
			// an empty list.
			if (errorCode.equalsIgnoreCase("200") || errorCode == "200") {
				// getJSONArray throws if any of these four keys is absent or not an array. One
				// missing key therefore aborts the whole parse, not just its own section.
				JSONArray jArryWinkClose = jsonMain.getJSONArray("wink_close");
				JSONArray jArryWinkSimilar = jsonMain.getJSONArray("wink_similar");
				JSONArray jArryUserClose = jsonMain.getJSONArray("user_close");
				JSONArray jArryUserChecking = jsonMain.getJSONArray("user_checking");

				if (jArryWinkClose != null) {
					NoOfWinkClose = "" + jArryWinkClose.length();
					arrayListSearchItems = new ArrayList<Object>();
					for (i = 0; i < jArryWinkClose.length(); i++) {
						notificationModel = new NotificationModel();
						notificationModel.setWinkId(jArryWinkClose.getJSONObject(i).getString("wink_id"));
						notificationModel.setUserId(jArryWinkClose.getJSONObject(i).getString("user_id"));
						notificationModel.setPlaceDate(jArryWinkClose.getJSONObject(i).getString("place_date"));
						// A JSON null reads back as the text "null"; that text or an empty name
						// leaves the image path unset. Otherwise the path is the live image URL
						// with the name appended, e.g. prefix + "a.jpg".
						if (jArryWinkClose.getJSONObject(i).getString("wink_image") != null
								&& !"null".equals(jArryWinkClose.getJSONObject(i).getString("wink_image"))
								&& jArryWinkClose.getJSONObject(i).getString("wink_image").length() > 0) {
							notificationModel.setImagePath(context.getString(R.string.live_image_url)
									+ jArryWinkClose.getJSONObject(i).getString("wink_image"));
						}
						notificationModel.setUserName(jArryWinkClose.getJSONObject(i).getString("user_name"));
						notificationModel.setDesciption(jArryWinkClose.getJSONObject(i).getString("description"));
						notificationModel.setislast(false);
						// Only the final element is flagged: for three items, i = 2 equals length
						// - 1 and gets true, while i = 0 and 1 keep false; an empty array flags
						// nothing.
						if ((jArryWinkClose.length() - 1) == i) {
							Log.e("is equal ", "*****" + jArryWinkClose.length() + " is equal   " + i);
							notificationModel.setislast(true);
						}
						arrayListSearchItems.add(notificationModel);
					}
					sectionTitle = context.getString(R.string.settings_activity_txt_winks_around_location);
					linkedHashMap.put(sectionTitle, arrayListSearchItems);
					arrayList.add(linkedHashMap);
				}

				if (jArryWinkSimilar != null) {
					NoOfWinkSimilar = "" + jArryWinkSimilar.length();
					arrayListSearchItems = new ArrayList<Object>();
					for (i = 0; i < jArryWinkSimilar.length(); i++) {

						notificationModel = new NotificationModel();
						notificationModel.setWinkId(jArryWinkSimilar.getJSONObject(i).getString("wink_id"));
						notificationModel.setUserId(jArryWinkSimilar.getJSONObject(i).getString("user_id"));
						notificationModel.setPlaceDate(jArryWinkSimilar.getJSONObject(i).getString("place_date"));
						if (jArryWinkSimilar.getJSONObject(i).getString("wink_image") != null
								&& !"null".equals(jArryWinkSimilar.getJSONObject(i).getString("wink_image"))
								&& jArryWinkSimilar.getJSONObject(i).getString("wink_image").length() > 0) {
							notificationModel.setImagePath(context.getString(R.string.live_image_url)
									+ jArryWinkSimilar.getJSONObject(i).getString("wink_image"));
						}
						notificationModel.setUserName(jArryWinkSimilar.getJSONObject(i).getString("user_name"));
						notificationModel.setDesciption(jArryWinkSimilar.getJSONObject(i).getString("description"));
						notificationModel.setislast(false);
						if ((jArryWinkSimilar.length() - 1) == i) {
							notificationModel.setislast(true);
						}
						arrayListSearchItems.add(notificationModel);
					}
					sectionTitle = context.getString(R.string.settings_activity_txt_winks_similar_mine);
					linkedHashMap.put(sectionTitle, arrayListSearchItems);
					arrayList.add(linkedHashMap);
				}
				// User sections read profile_pic instead of wink_image, and carry gender and
				// status instead of wink id, date and description.
				if (jArryUserClose != null) {
					NoOfwinkUserClose = "" + jArryUserClose.length();
					arrayListSearchItems = new ArrayList<Object>();
					for (i = 0; i < jArryUserClose.length(); i++) {
						notificationModel = new NotificationModel();
						notificationModel.setUserId(jArryUserClose.getJSONObject(i).getString("user_id"));
						if (jArryUserClose.getJSONObject(i).getString("profile_pic") != null
								&& !"null".equals(jArryUserClose.getJSONObject(i).getString("profile_pic"))
								&& jArryUserClose.getJSONObject(i).getString("profile_pic").length() > 0) {
							notificationModel.setImagePath(context.getString(R.string.live_image_url)
									+ jArryUserClose.getJSONObject(i).getString("profile_pic"));
						}
						notificationModel.setUserName(jArryUserClose.getJSONObject(i).getString("user_name"));
						notificationModel.setGender(jArryUserClose.getJSONObject(i).getString("gender"));
						notificationModel.setStatus(jArryUserClose.getJSONObject(i).getString("status"));
						notificationModel.setislast(false);
						if ((jArryUserClose.length() - 1) == i) {
							notificationModel.setislast(true);
						}
						arrayListSearchItems.add(notificationModel);
					}

					sectionTitle = context.getString(R.string.settings_activity_txt_user_around_me);
					linkedHashMap.put(sectionTitle, arrayListSearchItems);
					arrayList.add(linkedHashMap);
				}

				if (jArryUserChecking != null) {
					NoOfWinkUserChecking = "" + jArryUserChecking.length();
					arrayListSearchItems = new ArrayList<Object>();
					for (i = 0; i < jArryUserChecking.length(); i++) {
						notificationModel = new NotificationModel();
						notificationModel.setUserId(jArryUserChecking.getJSONObject(i).getString("user_id"));
						if (jArryUserChecking.getJSONObject(i).getString("profile_pic") != null
								&& !"null".equals(jArryUserChecking.getJSONObject(i).getString("profile_pic"))
								&& jArryUserChecking.getJSONObject(i).getString("profile_pic").length() > 0) {
							notificationModel.setImagePath(context.getString(R.string.live_image_url)
									+ jArryUserChecking.getJSONObject(i).getString("profile_pic"));
						}
						notificationModel.setUserName(jArryUserChecking.getJSONObject(i).getString("user_name"));
						notificationModel.setGender(jArryUserChecking.getJSONObject(i).getString("gender"));
						notificationModel.setStatus(jArryUserChecking.getJSONObject(i).getString("status"));
						notificationModel.setislast(false);
						if ((jArryUserChecking.length() - 1) == i) {
							notificationModel.setislast(true);
						}
						arrayListSearchItems.add(notificationModel);
					}
					sectionTitle = context.getString(R.string.settings_activity_txt_user_checking_me);
					linkedHashMap.put(sectionTitle, arrayListSearchItems);
					arrayList.add(linkedHashMap);
				}

			}
			((NotificationActivity) context).setArryNotification(arrayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts are set only by a 200 reply; before that, or after an error reply, they hold "" or
	 * the previous call's values.
	 */
	public String getNoOfWinkClose() {
		return NoOfWinkClose;
	}

	public String getNoOfWinkSimilar() {
		return NoOfWinkSimilar;
	}

	public String getNoOfwinkUserClose() {
		return NoOfwinkUserClose;
	}

	public String getNoOfWinkUserChecking() {
		return NoOfWinkUserChecking;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
