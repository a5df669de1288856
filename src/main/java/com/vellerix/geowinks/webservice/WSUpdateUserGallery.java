/*
 * Adds images to and removes images from the logged-in user's gallery. executeAddService numbers
 * the new paths after the current gallery size, posts them, and turns the returned data entries
 * into ProfileGalleryModel objects. executeRemoveService posts one image id and records only the
 * status. Both read the user id and access token from the app_name preferences. They share the
 * errorCode, errorMessage and message fields, so the getters reflect whichever call ran last.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.ProfileGalleryModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSUpdateUserGallery {

	private String errorCode = "", errorMessage = "", message = "";
	private Context context;
	private String[] profileImagesArray;

	public WSUpdateUserGallery(Context context) {

		this.context = context;
		profileImagesArray = new String[9];
	}

	public String[] getProfileImagesArray() {
		return profileImagesArray;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * size is the count of images already in the gallery and fixes the first new number. The
	 * result is an empty list when the reply is not code "200", has no data array, or fails to
	 * parse.
	 */
	public ArrayList<ProfileGalleryModel> executeAddService(
			ArrayList<String> filePath, int size) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_add_user_gallery_url);
		String httpResponse = WebService.postData(url,
				generateAddRequestJson(filePath, size));
		return parseJSONResponse(httpResponse);
	}

	private String generateRequestJson(String imageId) {
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);

			// Unlike the add request, missing credentials here fall back to the literal strings
			// "user_id" and "access_token" rather than "".
			String userId = prefs.getString(
					context.getString(R.string.key_user_id), "user_id");
			String access_token = prefs.getString(
					context.getString(R.string.key_access_token), "access_token");
			jsonObject.put(context.getString(R.string.ws_access_token),
					access_token);

			jsonObject.put(context.getString(R.string.ws_user_id), userId);
			jsonObject.put(context.getString(R.string.ws_image_id), imageId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	private String generateAddRequestJson(ArrayList<String> filePath, int size) {
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String userId = prefs.getString(
					context.getString(R.string.key_user_id), "");
			String access_token = prefs.getString(
					context.getString(R.string.key_access_token), "");
			jsonObject.put(context.getString(R.string.ws_access_token),
					access_token);
			jsonObject.put(context.getString(R.string.ws_user_id), userId);

			JSONArray jsonArray = new JSONArray();
			JSONObject pathsObject = new JSONObject();

			// new images are numbered after the ones already in the gallery
			for (int i = 0; i < filePath.size(); i++) {
				// Example: size 3 with two paths gives keys gallery_id_4 and gallery_id_5, all in
				// one object sent as a one-element "data" array. size is a copy, so the caller's
				// value is unchanged.
				size++;
				pathsObject.put("gallery_id_" + size, filePath.get(i));

			}

			jsonArray.put(pathsObject);
			jsonObject.put("data", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Webservice to remove an image from user gallery
	 */
	public void executeRemoveService(String imageId) {

		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_remove_user_gallery_url);
		String httpResponse = WebService.postData(url,
				generateRequestJson(imageId));
		parseRemoveJSONResponse(httpResponse);
	}

	private ArrayList<ProfileGalleryModel> parseJSONResponse(String json) {
		ArrayList<ProfileGalleryModel> profileGalleryList = new ArrayList<ProfileGalleryModel>();
		// An empty or unparseable reply must not keep the code of an earlier call.
		errorCode = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			errorCode = jsonObject.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonObject.getString(context
					.getString(R.string.ws_error_msg));
			if (errorCode.equalsIgnoreCase("200")) {
				if (jsonObject.has(context.getString(R.string.ws_response)))
					message = jsonObject.getString(context
							.getString(R.string.ws_response));
				if (jsonObject.has("data")) {
					JSONArray jsonArraySub = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArraySub.length(); i++) {
						// An object in data may hold several keys and each key becomes one model,
						// so the list length is the total key count, not the array length.
						Iterator<String> iter = jsonArraySub
								.getJSONObject(i).keys();
						while (iter.hasNext()) {
							ProfileGalleryModel profileGalleryModel = new ProfileGalleryModel();
							String key = iter.next();
							String value = jsonArraySub.getJSONObject(i)
									.getString(key);
							// the image id is the suffix after the last '_' of the key
							String id = key.substring(
									(key.lastIndexOf("_") + 1), key.length());
							// Example: key "gallery_id_12" yields id "12"; a key with no '_' gives
							// lastIndexOf -1, so the whole key becomes the id.
							profileGalleryModel.setId(id);
							// A blank value or the literal text "null" leaves the URL unset,
							// giving an entry with an id but no image; otherwise the relative path
							// is prefixed with live_image_url.
							if (value != null && !"null".equals(value)
									&& value.length() > 0)
								profileGalleryModel
										.setUrl(context
												.getString(R.string.live_image_url)
												+ value);
							profileGalleryList.add(profileGalleryModel);
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profileGalleryList;
	}

	private void parseRemoveJSONResponse(String json) {
		// Only errorCode is cleared; errorMessage and message keep the previous call's text until
		// this reply replaces them.
		errorCode = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			errorCode = jsonObject.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonObject.getString(context
					.getString(R.string.ws_error_msg));
			if (errorCode.equalsIgnoreCase("200")) {
				if (jsonObject.has(context.getString(R.string.ws_response))) {
					message = jsonObject.getString(context
							.getString(R.string.ws_response));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return message;
	}
}
