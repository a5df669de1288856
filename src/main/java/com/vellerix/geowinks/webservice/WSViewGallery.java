/*
 * Fetches the image gallery of another user or of the caller and returns it as ProfileGalleryModel
 * objects. executeService builds the body from the stored user id and access token and the
 * requested id, then posts it. It parses the gallery_pic array, recording the error code, error
 * message and image count for the getters.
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

public class WSViewGallery {

	private String errorCode = "", errorMessage = "";
	/**
	 * Set only when a code "200" reply carries gallery_pic; otherwise it keeps its prior value,
	 * which is 0 on a new instance.
	 */
	private int totalImages;

	private Context context;

	public WSViewGallery(Context context) {
		this.context = context;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public ArrayList<ProfileGalleryModel> executeService(String viewUserId) {
		String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_view_gallery_url);
		String httpResponse = WebService.postData(url,
				generateRequestJson(viewUserId));
		return parseJSONResponse(httpResponse);
	}

	/**
	 * viewUserId must not be null, because its length is read directly.
	 */
	private String generateRequestJson(String viewUserId) {
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getString(R.string.app_name), Context.MODE_PRIVATE);

			// Missing credentials fall back to the literal strings "user_id" and "access_token"
			// rather than "".
			String userId = prefs.getString(
					context.getString(R.string.key_user_id), "user_id");
			String access_token = prefs.getString(
					context.getString(R.string.key_access_token), "access_token");
			jsonObject.put(context.getString(R.string.ws_access_token),
					access_token);

			jsonObject.put(context.getString(R.string.ws_user_id), userId);
			// an empty id means the user's own gallery
			if (viewUserId.length() != 0) {
				jsonObject.put(context.getString(R.string.ws_view_user_id),
						viewUserId);
			} else
				jsonObject
						.put(context.getString(R.string.ws_view_user_id), userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private ArrayList<ProfileGalleryModel> parseJSONResponse(String json) {
		ArrayList<ProfileGalleryModel> profileGalleryList = new ArrayList<ProfileGalleryModel>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			errorCode = jsonObject.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonObject.getString(context
					.getString(R.string.ws_error_msg));

			if (errorCode.equalsIgnoreCase("200")) {

				if (jsonObject.has("gallery_pic")) {
					JSONArray jsonArraySub = jsonObject
							.getJSONArray("gallery_pic");
					for (int i = 0; i < jsonArraySub.length(); i++) {
						// Every key of every object in the array becomes one model, so several
						// images can arrive in a single object.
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
							// Example: key "gallery_id_7" gives id "7"; a key without '_' is used
							// whole.
							profileGalleryModel.setId(id);

							// A blank value or the text "null" leaves the URL unset; otherwise
							// live_image_url is prefixed to the relative path.
							if (value != null && !"null".equals(value)
									&& value.length() > 0)
								profileGalleryModel
										.setUrl(context
												.getString(R.string.live_image_url)
												+ value);
							profileGalleryList.add(profileGalleryModel);
						}
					}
					// The count is of entries, not array objects: two objects with three and two
					// keys give 5.
					setTotalImages(profileGalleryList.size());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profileGalleryList;
	}

	public int getTotalImages() {
		return totalImages;
	}

	public void setTotalImages(int totalImages) {
		this.totalImages = totalImages;
	}
}
