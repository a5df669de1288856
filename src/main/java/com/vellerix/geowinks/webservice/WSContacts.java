/*
 * Fetches the signed-in user's contact lists from the server and turns the reply into
 * ContactsModel rows. executeService builds the URL from string resources, posts a body carrying
 * the stored user id and access token, then passes the reply to parseJSONResponse. The parser
 * records the error code and message, and only when the code is "200" reads up to four sections in
 * a fixed order: my contacts, sent requests, awaiting responses and prospective. It returns all
 * rows in one combined list and also keeps each section in its own field for the getters.
 */
package com.vellerix.geowinks.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.ContactsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSContacts {
	private Context context;
	/**
	 * Each section list stays null until a response that carries its key is parsed. A later call
	 * on the same instance replaces only the sections present in that reply, so absent sections
	 * keep their earlier contents.
	 */
	private ArrayList<ContactsModel> listAwaitingResponse;
	private ArrayList<ContactsModel> listMyConatcts;
	private ArrayList<ContactsModel> listSentRequest;
	private ArrayList<ContactsModel> listProspective;
	/**
	 * Both start as "" and are overwritten before the "200" check, so they also describe failed
	 * replies.
	 */
	private String errorCode="";
	private String errorMessage="";
	
	public WSContacts(Context context){
		this.context = context;
	}
	
	public String getErrorCode(){
		return errorCode;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	/**
	 * Returns the combined list of rows. Call this before any section getter, since those getters
	 * only expose what this call's parse stored.
	 */
	public ArrayList<ContactsModel> executeService(){
		String url = context.getString(R.string.live_url) + context.getString(R.string.ws_my_contacts_list);
		String jsonData = WebService.postData(url, generateRequestJson());
		ArrayList<ContactsModel> arrayList = parseJSONResponse(jsonData);
		return arrayList;
	}
	
	
	/**
	 * Sends credentials only. Values missing from the private preferences file named after
	 * app_name are sent as "", not left out.
	 */
	private String generateRequestJson(){
		JSONObject json = new JSONObject();
		try {
			SharedPreferences sh_Pref = context.getSharedPreferences(context.getString(R.string.app_name),Context.MODE_PRIVATE);
			String user_Id = sh_Pref.getString(context.getString(R.string.key_user_id), "");
			String access_token = sh_Pref.getString(context.getString(R.string.key_access_token), "");

			json.put(context.getString(R.string.ws_access_token),access_token);
			json.put(context.getString(R.string.ws_user_id),user_Id);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return json.toString();
	}
	
	/**
	 * Always returns a list, never null: it is empty when the code is not "200", and partial if
	 * parsing stops part-way through.
	 */
	private ArrayList<ContactsModel> parseJSONResponse(String jsonData){
		ArrayList<ContactsModel> listContacts = new ArrayList<ContactsModel>();
		try{
			JSONObject jsonObj= new JSONObject(jsonData);
			// org.json's getString throws when the key is absent. The catch below then returns the
			// empty list, with errorCode possibly already set.
			errorCode = jsonObj.getString(context.getString(R.string.ws_error_code));
			errorMessage= jsonObj.getString(context.getString(R.string.ws_error_msg));
			
			// For any other code, no section is read and no section field is touched.
			if(errorCode.equalsIgnoreCase("200"))
			{
				// Every section is optional, and a missing key just skips it.
				if(jsonObj.has(context.getString(R.string.ws_my_contact)))
				{
					JSONArray jsonArrMyConatact = jsonObj.getJSONArray(context.getString(R.string.ws_my_contact));
					if(jsonArrMyConatact != null){
						listMyConatcts = new ArrayList<ContactsModel>();
						for (int i = 0; i < jsonArrMyConatact.length(); i++) {
							ContactsModel modelContacts = new ContactsModel();
							// Only the first row of each section carries a header, which marks
							// where that section starts in the combined list. For example, with
							// two contacts and one sent request, index 0 has "My Contacts", index
							// 1 has no header and index 2 has "Sent Request".
							if(i == 0){
								modelContacts.setHeader("My Contacts");
							}
							modelContacts.setUserId(jsonArrMyConatact.getJSONObject(i).getString(context.getString(R.string.ws_user_id)));
							modelContacts.setName(jsonArrMyConatact.getJSONObject(i).getString(context.getString(R.string.ws_user_name)));
							
							// A JSON null comes back from getString as the text "null", so it is
							// skipped along with the empty string. In those cases the row gets no
							// image URL at all.
							if(jsonArrMyConatact.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null && !"null".equals(jsonArrMyConatact.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic))) && jsonArrMyConatact.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0)
							{
								// The server sends a relative path, which is appended to the
								// live_image_url base.
								String imageURL =context.getString(R.string.live_image_url ) + jsonArrMyConatact.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic));
								modelContacts.setImageURL(imageURL);	
							}
							// The same object goes into the combined list and the section list, so
							// a change made through one is seen in the other.
							listContacts.add(modelContacts);
							listMyConatcts.add(modelContacts);
						}
					}
				}
				
				// Rows are appended after the my-contacts rows, so section order in the combined
				// list follows the order of these blocks.
				if(jsonObj.has(context.getString(R.string.ws_sent_request)))
				{
					JSONArray jsonArraySentRequest = jsonObj.getJSONArray(context.getString(R.string.ws_sent_request));
					if(jsonArraySentRequest != null){
						listSentRequest = new ArrayList<ContactsModel>();
						
						for (int i = 0; i < jsonArraySentRequest.length(); i++) {
							ContactsModel modelContacts = new ContactsModel();
							if(i == 0){
								modelContacts.setHeader("Sent Request");
							}
							modelContacts.setUserId(jsonArraySentRequest.getJSONObject(i).getString(context.getString(R.string.ws_user_id)));
							modelContacts.setName(jsonArraySentRequest.getJSONObject(i).getString(context.getString(R.string.ws_user_name)));
							if(jsonArraySentRequest.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null && !"null".equals(jsonArraySentRequest.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic))) && jsonArraySentRequest.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0)
							{
								String imageURL = context.getString(R.string.live_image_url) + jsonArraySentRequest.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic));
								modelContacts.setImageURL(imageURL);	
							}
							listContacts.add(modelContacts);
							listSentRequest.add(modelContacts);
						}
					}
				}
				
				// Awaiting-response rows come third in the combined list.
				if(jsonObj.has(context.getString(R.string.ws_awaiting_response)))
				{
					JSONArray jsonArrayAwaitingRes = jsonObj.getJSONArray(context.getString(R.string.ws_awaiting_response));
					if(jsonArrayAwaitingRes != null){
						listAwaitingResponse = new ArrayList<ContactsModel>();
						for (int i = 0; i < jsonArrayAwaitingRes.length(); i++) {
							ContactsModel modelContacts = new ContactsModel();
							if(i == 0){
								modelContacts.setHeader("Awaiting Response");
							}
							modelContacts.setUserId(jsonArrayAwaitingRes.getJSONObject(i).getString(context.getString(R.string.ws_user_id)));
							modelContacts.setName(jsonArrayAwaitingRes.getJSONObject(i).getString(context.getString(R.string.ws_user_name)));
							if(jsonArrayAwaitingRes.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null && !"null".equals(jsonArrayAwaitingRes.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic))) && jsonArrayAwaitingRes.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0)
							{
								String imageURL = context.getString(R.string.live_image_url) + jsonArrayAwaitingRes.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic));
								modelContacts.setImageURL(imageURL);	
							}
							listContacts.add(modelContacts);
							listAwaitingResponse.add(modelContacts);
						}
					}
				}
				
				// Prospective rows come last in the combined list.
				if(jsonObj.has(context.getString(R.string.ws_prospective)))
				{
					JSONArray jsonArrayPropective = jsonObj.getJSONArray(context.getString(R.string.ws_prospective));
					if(jsonArrayPropective != null){
						listProspective = new ArrayList<ContactsModel>();
						for (int i = 0; i < jsonArrayPropective.length(); i++) {
							ContactsModel modelContacts = new ContactsModel();
							if(i == 0){
								modelContacts.setHeader("Prospective");
							}
							modelContacts.setUserId(jsonArrayPropective.getJSONObject(i).getString(context.getString(R.string.ws_user_id)));
							modelContacts.setName(jsonArrayPropective.getJSONObject(i).getString(context.getString(R.string.ws_user_name)));
							if(jsonArrayPropective.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)) != null && !"null".equals(jsonArrayPropective.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic))) && jsonArrayPropective.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic)).length() > 0)
							{
								String imageURL = context.getString(R.string.live_image_url) + jsonArrayPropective.getJSONObject(i).getString(context.getString(R.string.ws_profile_pic));
								modelContacts.setImageURL(imageURL);	
							}
							listContacts.add(modelContacts);
							listProspective.add(modelContacts);
						}
					}
				}
			}
		}catch (JSONException e){
			// Rows added before the failing entry stay in the returned list, and the section being
			// read keeps its partly filled list.
			e.printStackTrace();
		}
		return listContacts;
	}

	/**
	 * Returns null if no reply with the my-contacts section has been parsed yet.
	 */
	public ArrayList<ContactsModel> getListMyConatcts() {
		return listMyConatcts;
	}

	public ArrayList<ContactsModel> getListSentRequest() {
		return listSentRequest;
	}

	public ArrayList<ContactsModel> getListAwaitingResponse() {
		return listAwaitingResponse;
	}

	public ArrayList<ContactsModel> getListProspective() {
		return listProspective;
	}
	
}
