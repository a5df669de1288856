/*
 * Loads another user's profile by id and hands its picture gallery to the viewing screen.
 * executeService logs and builds the endpoint URL, generateRequestJson adds the viewed user's id
 * to the stored user id and access token, and parseJSONResponse fills a MyProfileModel. Parsing
 * stores the error code, error message, an optional server message and the prefixed picture URL in
 * fields read later through the getters, so they describe the last call, except that profilePic
 * keeps an older value if a later reply has no picture. The gallery list is built during parsing
 * and pushed into the activity only when the context is a ViewUserProfileActivity.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.ViewUserProfileActivity;
import com.vellerix.geowinks.model.MyProfileModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WSViewUserProfile This class will connect with server and request for
 * ViewUserProfile services.
 */
public class WSViewUserProfile
{

	/**
	 * Log tag taken from the runtime class name.
	 */
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * variable for access context.
	 */
	private Context context;


	/**
	 * It will contain error code.
	 */
	private String errorCode = "";

	/**
	 * It will contain error message.
	 */
	private String errorMessage = "";

	/**
	 * It will contain message
	 */
	private String message = "";
	
	/**
	 * It will contain profile picture url
	 */
	private String profilePic = "";
	
	/**
	 * Constructor of WSViewUserProfile
	 * 
	 * @param context
	 */
	public WSViewUserProfile(Context context)
	{
		this.context = context;
	}

	
	
	/**
	 * method to access response message.
	 * 
	 * @return String
	 */
	public String getMessage()
	{
		return message;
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
	 * This method will post data on server ans request for ViewUserProfile
	 * services.
	 */
	public MyProfileModel executeService(String viewUserId)
	{
		String strUrl = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_view_user_profile);
		Log.e(TAG, "URL:"+strUrl);
		String strResponse = WebService.postData(strUrl, generateRequestJson(viewUserId));
		MyProfileModel profileModel = parseJSONResponse(strResponse);
		return profileModel;
	}

	/**
	 * This method generate request Json.
	 * 
	 * @return String
	 */
	private String generateRequestJson(String viewUserId)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{

			// Same preferences file and keys as the other profile requests; missing keys are sent
			// as empty strings.
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String userId =  pref.getString(context.getString(R.string.key_user_id), "");
			String accessToken = pref.getString(context.getString(R.string.key_access_token), ""); 		
		
			jsonObj.put(context.getString(R.string.ws_access_token), accessToken);
			jsonObj.put(context.getString(R.string.ws_user_id),userId);
			// The viewed user's id goes under its own key beside the caller's id; a null
			// viewUserId leaves the key out, since org.json's put removes a key mapped to null.
			jsonObj.put(context.getString(R.string.ws_view_user_id),viewUserId);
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
	 * @return MyProfileModel
	 */
	private MyProfileModel parseJSONResponse(String strResponse)
	{
		// Logs the full raw reply at error level before parsing it.
		Log.e(TAG, "***response**** : "+strResponse);
		MyProfileModel myProfileModel = new MyProfileModel();
		try
		{
			JSONObject jsonParse = new JSONObject(strResponse);
			errorCode = jsonParse.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonParse.getString(context
					.getString(R.string.ws_error_msg));
			// Only a "200" code fills anything; other codes return an empty model with errorCode
			// and errorMessage set.
			if (errorCode.equals("200"))
			{
				// A reply carrying a response key is treated as a plain message: only message is
				// set and the profile fields stay empty.
				if(jsonParse.has(context
						.getString(R.string.ws_response)))
					{
						message = jsonParse.getString(context
								.getString(R.string.ws_response));
					}
				else
				{
					
					// Status "A" with a contact status other than "my_contact" yields a reduced
					// model of status, jabber id and contact status; every other combination takes
					// the full branch below.
					if ((jsonParse.getString(context.getString(R.string.ws_status))).equals("A")&& !(jsonParse.getString(context.getString(R.string.ws_contact_status))).equals("my_contact"))
					{
						myProfileModel.setStatus(jsonParse.getString(context
								.getString(R.string.ws_status)));
						myProfileModel.setJabberId(jsonParse.getString(context
								.getString(R.string.ws_jabber_id)));
						
						myProfileModel.setContactStatus(jsonParse.getString(context
								.getString(R.string.ws_contact_status)));
					}
					
					else {
					
					myProfileModel.setUserId(jsonParse.getString(context
							.getString(R.string.ws_user_id)));
					myProfileModel.setUserName(jsonParse.getString(context
							.getString(R.string.ws_user_name)));
					myProfileModel.setEmailId(jsonParse.getString(context
							.getString(R.string.ws_email_id)));
					myProfileModel.setGender(jsonParse.getString(context
							.getString(R.string.ws_gender)));
	
					myProfileModel.setStatus(jsonParse.getString(context
							.getString(R.string.ws_status)));
					myProfileModel.setJabberId(jsonParse.getString(context
							.getString(R.string.ws_jabber_id)));
				
					// getString turns a JSON null into the text "null", so only a non-empty real
					// name is used; it is prefixed with the image base URL and stored both in the
					// model and in profilePic.
					if ((jsonParse.getString(context
							.getString(R.string.ws_profile_pic)) != null)
							&& jsonParse.getString(
									context.getString(R.string.ws_profile_pic))
									.compareTo("null") != 0
							&& (jsonParse.getString(
									context.getString(R.string.ws_profile_pic))
									.length() > 0)){
						myProfileModel.setProfilePic(context.getString(R.string.live_image_url) + jsonParse.getString(context.getString(R.string.ws_profile_pic)));
						profilePic = context.getString(R.string.live_image_url) + jsonParse.getString(context.getString(R.string.ws_profile_pic));
					}
					
					myProfileModel.setDescription(jsonParse.getString(context
							.getString(R.string.ws_description)));
					myProfileModel.setContactStatus(jsonParse.getString(context
							.getString(R.string.ws_contact_status)));					
					myProfileModel.setFbStatus(jsonParse.getString(context
							.getString(R.string.ws_fb_status)));
					myProfileModel.setTwitterStatus(jsonParse.getString(context
							.getString(R.string.ws_twitter_status)));
					myProfileModel.setTwitterPath(jsonParse.getString(context
							.getString(R.string.ws_twitter_path)));
					myProfileModel.setFbPath(jsonParse.getString(context
							.getString(R.string.ws_fb_path)));
				
					}
				}
				
				/**
				 * collect gallery images, profile picture first
				 */
				
				ArrayList<String> arrGallary = new ArrayList<String>();
				
				// The gallery is read for every status except "A"; this step also runs after the
				// message branch, so a reply without the status key throws here and no gallery is
				// delivered.
				if (!(jsonParse.getString(context.getString(R.string.ws_status))).equals("A")) {
					JSONArray array = jsonParse.getJSONArray(context
							.getString(R.string.ws_gallary_pic));

					
					// The profile picture, when the model has one, goes in first so it leads the
					// gallery.
					if (myProfileModel.getProfilePic() != null
							&& !"null".equals(myProfileModel.getProfilePic())
							&& myProfileModel.getProfilePic().length() > 0) {
						arrGallary.add(myProfileModel.getProfilePic());
					}

					// Every value of every object in the array becomes an entry, e.g. a picture
					// plus [{"a":"1.jpg"},{"b":"2.jpg"}] gives three URLs, each with the image
					// base URL prefix.
					for (int i = 0; i < array.length(); i++) {

						Iterator<String> iter = array.getJSONObject(i).keys();
						while (iter.hasNext()) {
							String key = iter.next();
							String imgPath = context
									.getString(R.string.live_image_url)
									+ array.getJSONObject(i).getString(key);
							arrGallary.add(imgPath);
						}
					}
					
				}
				
				/*
				 * If context is instanceof ViewUserProfileActivity then set
				 * gallery array in that activity
				 */
				if (context instanceof ViewUserProfileActivity)
					((ViewUserProfileActivity) context)
							.setGallaryArray(arrGallary);
			
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Returned even after a parse failure, possibly partly filled, so the result is never
		// null.
		return myProfileModel;
	}

	
	/**
	 * Returns the picture URL from the last reply that had one, or an empty string if none has.
	 */
	public String getProfilePic() {
		return this.profilePic;
	}
	
	
}
