/*
 * Fetches the user's posted and drafted winks and passes both lists to the screen that created
 * this object. executeService posts the device id, device type and the stored access token and
 * user id. parseJSONResponse then turns each entry of the two response arrays into a model object.
 * It fills each model's description, id, status and, when present, a full image URL. It then calls
 * the two list setters on the context, which must therefore be a MyWinksListActivity; any other
 * context throws ClassCastException, which the catch does not handle.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.vellerix.geowinks.MyWinksListActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.MyWinksDraftModel;
import com.vellerix.geowinks.model.MyWinksPostModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSMyPostedWinks {

	private Context context;
	private String errorCode = "";
	private String errorMessage = "";

	/**
	 * Both lists are created once per instance and are emptied and refilled on each successful
	 * call rather than replaced.
	 */
	private ArrayList<MyWinksPostModel> arryPostedWinks;
	private ArrayList<MyWinksDraftModel> arryDraftWinks;
	/**
	 * model and modelDraft only hold the entry being built; each loop pass assigns a fresh
	 * instance before filling it.
	 */
	private MyWinksPostModel model;
	private MyWinksDraftModel modelDraft;

	public WSMyPostedWinks(Context context) {
		this.context = context;
		arryPostedWinks = new ArrayList<MyWinksPostModel>();
		arryDraftWinks = new ArrayList<MyWinksDraftModel>();

	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void executeService() {

		final String url = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_append_postedlist_url);

		final String response = WebService.postData(url, generateRequestJson());
		parseJSONResponse(response);
	}

	private String generateRequestJson() {
		// create JSON object
		JSONObject jsonObject = new JSONObject();

		try {

			// Get Device Id
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id is put directly, and org.json then leaves the device id key out of the
			// request.
			final String deviceIMEI = tm.getDeviceId();

			SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

			// prepare json for request
			jsonObject.put(context.getString(R.string.ws_device_id), deviceIMEI);
			jsonObject.put(context.getString(R.string.ws_device_type),context.getString(R.string.ws_android));
			// Missing stored credentials are sent as "", and the server decides how to answer.
			jsonObject.put(context.getString(R.string.ws_access_token),preferences.getString(context.getString(R.string.key_access_token), ""));
			jsonObject.put(context.getString(R.string.ws_user_id),preferences.getString(context.getString(R.string.key_user_id), ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseJSONResponse(String response) {
		JSONObject jsonResponse = null;

		try {

			jsonResponse = new JSONObject(response);

			errorCode = jsonResponse.getString(context.getString(R.string.ws_error_code));
			errorMessage = jsonResponse.getString(context.getString(R.string.ws_error_msg));

			// On any code other than "200" the lists are neither cleared nor refilled but are
			// still handed to the activity, which then receives whatever this instance held from
			// its last success (empty for a new instance).
			if (errorCode.equalsIgnoreCase("200")) {
				// Clearing before the refill stops repeated refreshes from piling up duplicate
				// entries.
				arryDraftWinks.clear();
				arryPostedWinks.clear();
				// posted winks
				JSONArray jsonPostArry = jsonResponse.getJSONArray(context.getString(R.string.ws_arry_name_posted));

				for (int i = 0; i < jsonPostArry.length(); i++) {
					model = new MyWinksPostModel();
					model.setMyWinkDesc(jsonPostArry.getJSONObject(i).getString(context.getString(R.string.ws_description)));
					model.setMyWinkid(jsonPostArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_id)));
					model.setMyWinkStatus(jsonPostArry.getJSONObject(i).getString(context.getString(R.string.ws_status)));
					// A URL is built only when the image field is non-empty and is not the text
					// "null", which org.json's getString returns for a JSON null. For "a.png" the
					// model gets live_image_url followed by "a.png"; otherwise the setter is never
					// called.
					if (jsonPostArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)) != null
							&& !"null".equals(jsonPostArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)))
							&& jsonPostArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)).length() > 0) {
						model.setMyWinkimgUrl(context.getString(R.string.live_image_url)
								+ jsonPostArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)));
					}
					arryPostedWinks.add(model);
				}

				// drafted winks
				JSONArray jsonDraftArry = jsonResponse.getJSONArray(context.getString(R.string.ws_arry_name_drafted));

				for (int i = 0; i < jsonDraftArry.length(); i++) {
					modelDraft = new MyWinksDraftModel();
					modelDraft.setMyWinkDesc(jsonDraftArry.getJSONObject(i).getString(context.getString(R.string.ws_description)));
					modelDraft.setMyWinkid(jsonDraftArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_id)));
					modelDraft.setMyWinkStatus(jsonDraftArry.getJSONObject(i).getString(context.getString(R.string.ws_status)));
					// Draft entries follow the same image rule as posted entries.
					if (jsonDraftArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)) != null
							&& !"null".equals(jsonDraftArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)))
							&& jsonDraftArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)).length() > 0) {
						modelDraft.setMyWinkimgUrl(context.getString(R.string.live_image_url)
								+ jsonDraftArry.getJSONObject(i).getString(context.getString(R.string.ws_wink_image)));
					}

					arryDraftWinks.add(modelDraft);
				}
			}

			((MyWinksListActivity) context).setArryPostWink(arryPostedWinks);
			((MyWinksListActivity) context).setArryDraftWink(arryDraftWinks);
		} catch (JSONException e) {
			// Any parse failure, such as an entry missing its status key, ends here before the
			// setters, so the activity keeps the lists it had before.
			e.printStackTrace();
		}
	}
}
