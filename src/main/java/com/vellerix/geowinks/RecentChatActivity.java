/*
 * Lists the users the current user has chatted with, taken from the local database and shown with
 * the profiles WSRecentChat returns for them. getRecentUserList runs on each resume and on each
 * "recent_chat_listener" broadcast; it rebuilds chatList from DBHelper and, when there are chats
 * and the network is up, starts RecentChatTask with their ids. The task copies each matching
 * chat's unread count into the returned profiles and shows them. mProgressDialog is shared by the
 * tasks, so overlapping refreshes show a single dialog.
 */
package com.vellerix.geowinks;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellerix.geowinks.adapter.RecentChatUserAdapter;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.database.DBHelper;
import com.vellerix.geowinks.model.ChatModel;
import com.vellerix.geowinks.model.MyProfileModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSRecentChat;
import com.vellerix.geowinks.webservice.WebService;

import java.util.ArrayList;

/**
 * 
 * This activity shows the recent user list
 * 
 * 
 */
public class RecentChatActivity extends BaseActivity implements View.OnClickListener 
{
	private ListView listUser;
	private TextView txtMsg,txtHeader;
	private RecentChatUserAdapter userAdapter;
	private GeowinksApplication geowinksApplication;
	/**
	 * Chats read from the database, cleared and refilled on each refresh; each RecentChatTask
	 * copies it when the task is built.
	 */
	private ArrayList<ChatModel> chatList;
	private SharedPreferences sharedPreferences;
	private DBHelper dbHelper;
	/**
	 * Never filled in this class, so an adapter built over it shows no rows.
	 */
	private ArrayList<MyProfileModel> recentChatList;
	private String userJabberID,userId;
	/**
	 * Shared by every RecentChatTask: only a task that finds it null shows a dialog, and
	 * onPostExecute sets it back to null.
	 */
	private ProgressDialog mProgressDialog = null;


	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recent_chat_activity);
		
		initComponents();
		
		IntentFilter filter=new IntentFilter("recent_chat_listener");
		
		// Registered in onCreate and unregistered in onDestroy, so broadcasts refresh the list for
		// the activity's whole life, including while it is in the background.
		registerReceiver(mreceiver, filter);
	}
	
	/**
	 * 
	 * init all view components
	 * 
	 * 
	 */
	private void initComponents()
	{
		listUser = (ListView)findViewById(R.id.recent_chat_activity_listView);
		
		txtMsg = (TextView)findViewById(R.id.recent_chat_activity_txt_no_data_found); 
		
		txtHeader = (TextView)findViewById(R.id.recent_chat_activity_txt_header); 
		
		txtMsg.setVisibility(View.GONE);
		
		chatList = new ArrayList<ChatModel>();
		
		recentChatList = new ArrayList<MyProfileModel>();
		
		geowinksApplication = (GeowinksApplication)getApplicationContext();
		
		dbHelper = geowinksApplication.getDbHelper();
		
		sharedPreferences = geowinksApplication. getSharedPrefrence();
		
		// Both ids default to an empty string when missing and are the keys of the database query.
		userJabberID = sharedPreferences.getString(getString(R.string.key_jabber_id), "");
		
		userId = sharedPreferences.getString(getString(R.string.key_user_id), ""); 
	}
	
	
	/**
	 * 
	 * Loads the recent chat users from the database and
	 * fetches their profiles from the web service.
	 * 
	 */
	private void getRecentUserList()
	{
		chatList.clear();
		
		// The same query result feeds both the id string and chatList.
		ArrayList<ChatModel>tempList = dbHelper.getRecentUserList(userJabberID, userId);
		
		StringBuilder  userIds = new StringBuilder();
		
		if(tempList != null && tempList.size() > 0)
		{
			for(ChatModel tempModel : tempList)
			{
				// Ids are joined with a trailing comma, e.g. users 12 and 7 give "12,7,"; this
				// string is all the service receives.
				userIds.append(tempModel.getUserId()).append(",");
			}
		}
		
		chatList.addAll(tempList);
		
		if(chatList.size() > 0)
		{
			txtMsg.setVisibility(View.GONE);
			
			txtHeader.setVisibility(View.VISIBLE);
			
			// The web request is made only when there are local chats; without a network the error
			// dialog appears and the list keeps its previous adapter.
			if (WebService.isNetworkAvailable(RecentChatActivity.this))
			{
				new RecentChatTask(this,userIds.toString()).execute();
			}
			else
			{
				Util.errorDialog(RecentChatActivity.this, getString(R.string.error_internet));
			}
		}
		else
		{
			txtMsg.setVisibility(View.VISIBLE);
			
			// With no chats, an existing adapter is swapped for one over the empty recentChatList,
			// clearing rows from an earlier load; if no adapter was ever set, the list is already
			// blank.
			if(userAdapter != null)
			{
				userAdapter = new RecentChatUserAdapter(RecentChatActivity.this, recentChatList);
				
				listUser.setAdapter(userAdapter);
			}
			txtHeader.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * {@link BroadcastReceiver} that refreshes the recent user list
	 * whenever a "recent_chat_listener" broadcast arrives.
	 * 
	 */
	private BroadcastReceiver mreceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			getRecentUserList();
		}
	};

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		unregisterReceiver(mreceiver);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		setTotalMsg();
		
		// Reloads from the database each time the screen comes back, so chats made elsewhere
		// appear.
		getRecentUserList();
	}

	@Override
	public void onBackPressed() 
	{
		Util.displayQuitAlert(this);
	}
	
	private class RecentChatTask extends AsyncTask<Void, Void, ArrayList<MyProfileModel>> 
	{
		private WSRecentChat wsRecentChat;
		private Context context;
		private String chatUserIds="";
		// A copy made on the main thread, which clears and refills chatList on a refresh.
		private ArrayList<ChatModel> chats = new ArrayList<ChatModel>(chatList);
		
		public RecentChatTask(Context context,String chatUserIds) 
		{
			this.context=context;
			wsRecentChat=new WSRecentChat(context);
			this.chatUserIds=chatUserIds;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (context != null && mProgressDialog==null)
			{
				
				mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
			}
		}

		@Override
		protected ArrayList<MyProfileModel> doInBackground(Void... params) 
		{
			// Runs on a worker thread; the profiles returned here become the rows, with unread
			// counts added from chats.
			ArrayList<MyProfileModel> result=wsRecentChat.executeService(chatUserIds);
			
			try 
			{
				if(wsRecentChat.getErrorCode().equals("200") && result != null && result.size() > 0)
				{
					for(int i=0;i<result.size();i++)
					{
						// Unread counts are merged by position. Result i takes the count of chat i
						// only when the user ids match, so the service must return users in the
						// order the ids were sent. An index past the end of chats throws and is
						// caught below, and result keeps the counts merged so far.
						if(chats.size() > 0 && chats.get(i).getUserId().equals(result.get(i).getUserId()))
						{
							result.get(i).setUnReadMsgCunt(chats.get(i).getUnReadMsgCunt());
						}
					}
					return result;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			
			// On a non-200 code, a null result or an empty one, the service's result is returned
			// unchanged, and onPostExecute decides what to show from the error code.
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<MyProfileModel> result) 
		{
			super.onPostExecute(result);

			if (mProgressDialog!=null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			// Reset so that the next task can show its own dialog.
			mProgressDialog = null;

			// On 200, a non-empty result replaces the adapter, while an empty one clears an
			// existing adapter and shows the no-data message; any other code shows the service's
			// error message in a dialog.
			if(wsRecentChat.getErrorCode().equals("200"))
			{
				if(result.size() > 0)
				{
					txtMsg.setVisibility(View.GONE);
					
					userAdapter = new RecentChatUserAdapter(RecentChatActivity.this, result);
					
					listUser.setAdapter(userAdapter);
					
					txtHeader.setVisibility(View.VISIBLE);
				}
				else
				{
					txtMsg.setVisibility(View.VISIBLE);
					
					if(userAdapter != null)
					{
						userAdapter = new RecentChatUserAdapter(RecentChatActivity.this, result);
						
						listUser.setAdapter(userAdapter);
					}
					txtHeader.setVisibility(View.GONE);
				}
			}
			else
			{
				Util.errorDialog(context, wsRecentChat.getErrorMessage());
			}
		
		}
	}
}
