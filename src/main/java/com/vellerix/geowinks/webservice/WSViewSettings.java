package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.MySettingsModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WSViewSettings This class will connect with server and request for
 * ViewSettings services.
 */
public class WSViewSettings
{

	/**
	 * variable for access context.
	 */
	private Context context;

	/**
	 * It will contain wink id.
	 */
	private String winkid = "";

	/**
	 * It will contain error code.
	 */
	private String errorCode = "";

	/**
	 * It will contain error message.
	 */
	private String errorMessage = "";

	/**
	 * Constructor of WSViewSettings
	 * 
	 * @param context
	 */
	public WSViewSettings(Context context)
	{
		this.context = context;
	}

	/**
	 * method to access wink id.
	 * 
	 * @return String
	 */
	public String getWinkid()
	{
		return winkid;
	}

	/**
	 * method to access user error code.
	 * 
	 * @return String
	 */
	public String getErrorCode()
	{
		return errorCode;
	}

	/**
	 * method to access user error message.
	 * 
	 * @return String
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * This method will post data on server ans request for ViewSettings
	 * services.
	 */
	public MySettingsModel executeService()
	{
		String strUrl = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_view_user_settings);

		String strResponse = WebService.postData(strUrl, generateRequestJson());
		MySettingsModel myModel = parseJSONResponse(strResponse);
		return myModel;
	}

	/**
	 * This method generate request Json.
	 * 
	 * @return String
	 */
	private String generateRequestJson()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{

			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String userId =  pref.getString(context.getString(R.string.key_user_id), "");
			String accessToken = pref.getString(context.getString(R.string.key_access_token), ""); 		
			jsonObj.put(context.getString(R.string.ws_access_token), accessToken);
			jsonObj.put(context.getString(R.string.ws_user_id),userId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	/**
	 * This method will parse JSON response.
	 * 
	 * @param strResponse
	 * @return MySettingsModel
	 */
	private MySettingsModel parseJSONResponse(String strResponse)
	{
		MySettingsModel mySetModel = new MySettingsModel();
		try
		{
			JSONObject jsonParse = new JSONObject(strResponse);
			errorCode = jsonParse.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonParse.getString(context
					.getString(R.string.ws_error_msg));
			if (errorCode.equals("200"))
			{
				mySetModel.setWinkSimilar(jsonParse.getString(context
						.getString(R.string.ws_wink_similar)));
				mySetModel.setWinkAroundMe(jsonParse.getString(context
						.getString(R.string.ws_wink_around_me)));
				mySetModel.setUserCheckMe(jsonParse.getString(context
						.getString(R.string.ws_user_check_me)));
				mySetModel.setUserAroundMe(jsonParse.getString(context
						.getString(R.string.ws_user_around_me)));
				mySetModel.setNewMessage(jsonParse.getString(context
						.getString(R.string.ws_new_msg)));
				mySetModel.setNewFriendRequest(jsonParse.getString(context
						.getString(R.string.ws_new_frd_request)));

				mySetModel.setFbStatus(jsonParse.getString(context
						.getString(R.string.ws_fb_status)));
				mySetModel.setTwitterStatus(jsonParse.getString(context
						.getString(R.string.ws_twitter_status)));

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return mySetModel;
	}
}
