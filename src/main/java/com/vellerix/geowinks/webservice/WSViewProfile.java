/*
 * Fetches the signed-in user's own profile from the server and caches parts of it locally.
 * executeService builds the endpoint URL from string resources, generateRequestJson reads the
 * stored user id and access token from the app's private preferences, WebService.postData sends
 * them, and parseJSONResponse turns the reply into a MyProfileModel. Parsing also records the
 * error code and message in fields read afterwards through the getters, so those getters reflect
 * only the last executeService call. On success it writes the user name, picture URL, status,
 * jabber id and social links back into the same preferences.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.MyProfileModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WSViewProfile This class will connect with server and request for
 * ViewProfile services.
 */
public class WSViewProfile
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
	 * Constructor of WSViewProfile
	 * 
	 * @param context
	 */
	public WSViewProfile(Context context)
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
	 * This method will post data on server ans request for ViewProfile
	 * services.
	 */
	public MyProfileModel executeService()
	{
		// The URL is the base URL resource followed by the profile endpoint path, both read
		// through the context.
		String strUrl = context.getString(R.string.live_url)
				+ context.getString(R.string.ws_myprofile);

		// The reply text goes straight to the parser, which decides success from the error code
		// inside it rather than from anything returned here.
		String strResponse = WebService.postData(strUrl, generateRequestJson());
		MyProfileModel profileModel = parseJSONResponse(strResponse);
		return profileModel;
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

			// Reads from the preferences file named after the app, the same file the parser writes
			// to on success; when a key is absent, the default given here is sent instead.
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			String userId =  pref.getString(context.getString(R.string.key_user_id), "10");
			String accessToken = pref.getString(context.getString(R.string.key_access_token), "ACCESS_TOKEN_PLACEHOLDER"); 	
			
			jsonObj.put(context.getString(R.string.ws_access_token), accessToken);
			jsonObj.put(context.getString(R.string.ws_user_id),userId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// If a put fails, the stack trace is printed and whatever was added so far is still
		// serialized, so building the request never aborts the call.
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
		MyProfileModel myProfileModel = new MyProfileModel();
		try
		{
			// Each getString below throws JSONException when its key is missing, which jumps to
			// the catch, leaving the model partly filled and the remaining setters and preference
			// writes skipped.
			JSONObject jsonParse = new JSONObject(strResponse);
			errorCode = jsonParse.getString(context
					.getString(R.string.ws_error_code));
			errorMessage = jsonParse.getString(context
					.getString(R.string.ws_error_msg));
			// The code is compared as text; any value other than "200" returns an empty model,
			// with only errorCode and errorMessage set for the caller to check.
			if (errorCode.equals("200"))
			{
				myProfileModel.setUserName(jsonParse.getString(context
						.getString(R.string.ws_user_name)));
				myProfileModel.setPassword(jsonParse.getString(context
						.getString(R.string.ws_password)));

				myProfileModel.setEmailId(jsonParse.getString(context
						.getString(R.string.ws_email_id)));

				myProfileModel.setGender(jsonParse.getString(context
						.getString(R.string.ws_gender)));

				myProfileModel.setSeeking(jsonParse.getString(context
						.getString(R.string.ws_seeking)));

				myProfileModel.setJabberId(jsonParse.getString(context
						.getString(R.string.ws_jabber_id)));

				myProfileModel.setStatus(jsonParse.getString(context
						.getString(R.string.ws_status)));

				
				// org.json returns a JSON null as the text "null", so this test accepts only a
				// non-empty real file name, which is prefixed with the image base URL, e.g.
				// "me.jpg" becomes live_image_url followed by "me.jpg"; otherwise the model's
				// picture is left unset.
				if ((jsonParse.getString(context
						.getString(R.string.ws_profile_pic)) != null)
						&& jsonParse.getString(
								context.getString(R.string.ws_profile_pic))
								.compareTo("null") != 0
						&& (jsonParse.getString(
								context.getString(R.string.ws_profile_pic))
								.length() > 0))
					myProfileModel.setProfilePic(context.getString(R.string.live_image_url) + jsonParse.getString(context.getString(R.string.ws_profile_pic)));
				myProfileModel.setDescription(jsonParse.getString(context
						.getString(R.string.ws_description)));

				
				myProfileModel.setFbStatus(jsonParse.getString(context
						.getString(R.string.ws_fb_status)));
				
				myProfileModel.setFbPath(jsonParse.getString(context
						.getString(R.string.ws_fb_path)));
				
				myProfileModel.setTwitterStatus(jsonParse.getString(context
						.getString(R.string.ws_twitter_status)));
				
				myProfileModel.setTwitterPath(jsonParse.getString(context
						.getString(R.string.ws_twitter_path)));
				
				// The editor batches the writes below, and nothing reaches the preferences until
				// commit, so an exception before that point discards them all.
				SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(context.getString(R.string.key_user_name),jsonParse.getString(context
						.getString(R.string.ws_user_name)));
				
				// Same picture test as above, so the stored picture key changes only when the
				// server sent a usable file name and otherwise keeps its earlier value.
				if ((jsonParse.getString(context
						.getString(R.string.ws_profile_pic)) != null)
						&& jsonParse.getString(
								context.getString(R.string.ws_profile_pic))
								.compareTo("null") != 0
						&& (jsonParse.getString(
								context.getString(R.string.ws_profile_pic))
								.length() > 0))
				editor.putString(context.getString(R.string.key_profile_pic), context.getString(R.string.live_image_url) + jsonParse.getString(context.getString(R.string.ws_profile_pic)));
				
				editor.putString(context.getString(R.string.key_user_status),jsonParse.getString(context
						.getString(R.string.ws_status)));
				
				editor.putString(context.getString(R.string.key_jabber_id),jsonParse.getString(context
						.getString(R.string.ws_jabber_id)));
				
				// Social links are stored only when their status is "1"; any other status leaves a
				// previously stored link in place rather than clearing it.
				if(jsonParse.getString(context
				.getString(R.string.ws_fb_status)).equals("1")){
						
					editor.putString(context.getString(R.string.shared_facebook_link),jsonParse.getString(context
							.getString(R.string.ws_fb_path)));	
				}
				if (jsonParse.getString(context
						.getString(R.string.ws_twitter_status)).equals("1")) {
					editor.putString(context.getString(R.string.shared_twitter_link),
							jsonParse.getString(context
									.getString(R.string.ws_twitter_path)));
				}
				
				// commit writes synchronously and is reached only if every field read above was
				// present.
				editor.commit();

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Returned on failure too, possibly partly filled, so the caller gets a model in every
		// case and must check getErrorCode.
		return myProfileModel;
	}
}
