/*
 * Runs a one-to-one chat screen between the logged-in user and a friend named in the launching
 * Intent. Outgoing messages go over the XMPP connection held by the application object, are saved
 * to the local database and are appended to chatList, the list the adapter shows. Incoming
 * messages arrive as a "chat_listener" broadcast, and the receiver then reads the newest unread
 * stored message. Older history is read from the database a page at a time and put in front of
 * chatList. On create, one background task reconnects the chat when needed and another calls a
 * chat-start web service for the friend.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.adapter.ChatListAdapter;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.database.DBHelper;
import com.vellerix.geowinks.model.ChatModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSChatStart;
import com.vellerix.geowinks.webservice.WebService;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class ChatActivity extends Activity implements OnClickListener {

	private EditText edtMsg;
	private ImageView imgLoggedInUser, imgOtherUser;
	private TextView txtUserName;
	/**
	 * friendUserName starts as "" but is replaced by the Intent extra in initComponents, which may
	 * be null.
	 */
	private String friendJabberID, friendUserId,friendUserName = "";
	private String userJabberID, userName, userId;
	private XMPPConnection connection;
	private Message msg;
	private ChatModel chatModel;
	/**
	 * The only list the adapter is built on. sendMessage, the receiver and getChatHistory all
	 * change it in place and then notify the adapter.
	 */
	private ArrayList<ChatModel> chatList;
	private ChatListAdapter chatAdapter;
	private ListView lstChat;
	private Button btnLoadMore;
	private boolean isConnected;
	private GeowinksApplication geowinksApplication;
	private DBHelper dbHelper;
	private SharedPreferences sharedPreferences;
	private View headerView;
	/**
	 * currentCount is the offset of the next history page and grows by 10 on each load. totalCount
	 * is refreshed from the database after each load.
	 */
	private int currentCount = 0,totalCount;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Bounds the history query together with currentCount. It is set to the open time in onCreate
	 * and then replaced by dbHelper.getLastChatTime() after each page.
	 */
	private long chatTime;
	private ProgressBar progressLoggedInUser , progressOtherUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		initComponents();

		// Both tasks start only with a network. Without one, an error dialog shows, but stored
		// history is still loaded below.
		if (WebService.isNetworkAvailable(this)) {
			// connection was read from the application in initComponents. A task built with false
			// only reconnects and sends nothing afterwards.
			if (connection == null || !connection.isConnected()) {
				new ConnectToChat(this, false).execute();
			}
			new ChatStartTask(this).execute();
		} else {
			Util.errorDialog(this, getString(R.string.error_internet));
		}
		
		// This must be set before getChatHistory, which passes it to the first query.
		chatTime = System.currentTimeMillis();
		getChatHistory();

	}

	private void initComponents() {
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		progressLoggedInUser = (ProgressBar) findViewById(R.id.progressLoggedInUser);
		progressOtherUser = (ProgressBar) findViewById(R.id.progressOtherUser);
		lstChat = (ListView) findViewById(R.id.chat_activity_lv_chat);
		edtMsg = (EditText) findViewById(R.id.chat_activity_edt_msg);
		imgLoggedInUser = (ImageView) findViewById(R.id.imgLoggedInUser);
		imgOtherUser = (ImageView) findViewById(R.id.imgOtherUser);
		txtUserName = (TextView) findViewById(R.id.chat_activity_txt_user_name);

		// The view comes from Util.footerView but is used as a list header. btnLoadMore lives
		// inside it, and the header is attached only when history exceeds one page.
		headerView = Util.footerView(this);
		btnLoadMore = (Button) headerView
				.findViewById(R.id.chat_activity_btn_load_more);
		chatList = new ArrayList<ChatModel>();
		geowinksApplication = (GeowinksApplication) getApplicationContext();
		connection = geowinksApplication.getConnection();
		sharedPreferences = geowinksApplication.getSharedPrefrence();

		userJabberID = sharedPreferences.getString(
				getString(R.string.key_jabber_id), "");
		userName = sharedPreferences.getString(
				getString(R.string.key_user_name), "");
		dbHelper = geowinksApplication.getDbHelper();
		
		IntentFilter intentFilter = new IntentFilter("chat_listener");
		// Registered here and unregistered in onDestroy.
		registerReceiver(mreceiver, intentFilter);

		if (getIntent() != null) {
			friendJabberID = getIntent().getStringExtra("friend_jabber_id");
			friendUserName = getIntent().getStringExtra("friend_user_name");
			friendUserId = getIntent().getStringExtra("friend_user_id");
			if (friendUserName != null && friendUserName.length() != 0) {
				txtUserName.setText(getString(
						R.string.chat_activity_txt_chat_msg, friendUserName));
			}
			String otherUserPic = getIntent().getStringExtra("profile_pic");
			// A missing or empty friend picture hides the spinner without loading anything. The
			// user's own picture is always passed to the loader, whose options show the noimage
			// drawable for an empty URI.
			if(otherUserPic != null && !otherUserPic.equalsIgnoreCase("")){
				setProfilePic(imgOtherUser,progressOtherUser,otherUserPic);
			}else{
				progressOtherUser.setVisibility(View.INVISIBLE);
			}
			setProfilePic(imgLoggedInUser,progressLoggedInUser,sharedPreferences.getString(getResources().getString(R.string.key_profile_pic), ""));
		}

		userId = sharedPreferences.getString(getString(R.string.key_user_id),
				"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_activity_img_btn_email:
			sendChatHistoryOnEmail();
			break;
		case R.id.chat_activity_img_btn_close:
			// Closing removes this friend from the user's recent-chat rows before the screen
			// finishes.
			dbHelper.deleteRecentChatUser(friendJabberID,userId);
			finish();
			break;
		case R.id.chat_activity_btn_send:
			// With no live connection, the send reconnects first. ConnectToChat(…, true) then
			// calls sendMessage, which reads the text box at that later moment.
			if (connection == null || !connection.isConnected()) {
				new ConnectToChat(this, true).execute();
			} else {
				sendMessage();
			}
			break;
		case R.id.chat_activity_btn_load_more:
			getChatHistory();
			break;

		default:
			break;
		}
	}

	/**
	 * Blank or whitespace-only input does nothing. Otherwise the message is marked as sent and
	 * already read, sent as an XMPP chat packet, shown, stored, and the box is cleared. connection
	 * must be live here, which both callers check or establish first.
	 */
	private void sendMessage() {
		String chat = edtMsg.getText().toString().trim();
		if (chat.length() != 0) {
			chatModel = new ChatModel();
			chatModel.setMsg(chat);
			chatModel.setChatTime(System.currentTimeMillis());
			chatModel.setIsSender(1);
			chatModel.setIsread(1);
			chatModel.setSenderId(userJabberID);
			chatModel.setReceiverId(friendJabberID);
			chatModel.setUserName(friendUserName);
			chatModel.setJabberId(friendJabberID);
			chatModel.setUserId(friendUserId);
			chatModel.setIsRecent(1);
			chatModel.setLoginUserId(userId);

			// The address is the friend's Jabber ID plus "@" and the live_host string, so ID "abc"
			// with host "h" gives "abc@h".
			String to = friendJabberID + "@" + getString(R.string.live_host);
			Log.e("to meesage:", "to:"+to);
			msg = new Message(to, Message.Type.chat);
			msg.setBody(chat);
			// The thread field carries the sender's own user name.
			msg.setThread(userName);
			connection.sendPacket(msg);

			chatList.add(chatModel);
			if (chatList != null && chatList.size() > 0) {
				// When no history existed, the first sent message creates the adapter.
				// ALWAYS_SCROLL keeps later additions scrolled to the bottom.
				if (chatAdapter == null) {
					chatAdapter = new ChatListAdapter(this, chatList);
					lstChat.setAdapter(chatAdapter);
					lstChat.smoothScrollToPosition(chatList.size() - 1);
					lstChat.setFooterDividersEnabled(false);
					lstChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					lstChat.setSelection(chatList.size() - 1);
				} else {
					chatAdapter.notifyDataSetChanged();
				}
			}
			// The message is written to both the history and recent-chat tables, only after the
			// packet has been handed to the connection.
			dbHelper.insertIntoChatHistory(chatModel);
			dbHelper.insertIntoRecentChat(chatModel);
			edtMsg.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtMsg.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mreceiver);
	}

	/**
	 * Listens for the "chat_listener" action registered in initComponents.
	 */
	private BroadcastReceiver mreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's own content is ignored. This takes the newest stored message between
			// the two IDs as the one just announced, then marks it read; none unread means the
			// message came from someone else.
			ChatModel model = dbHelper.getLastChatMsg(userJabberID,
					friendJabberID);
			if (model == null || model.getIsread() != 0)
				return;
			if (chatList == null)
				chatList = new ArrayList<ChatModel>();
			chatList.add(model);
			// The row is marked read by its id, so a later broadcast finds it read and does not
			// append it again.
			dbHelper.updateUnRead(userJabberID, friendJabberID, model.getId());
			if (chatList != null && chatList.size() > 0) {
				if (chatAdapter == null) {
					chatAdapter = new ChatListAdapter(ChatActivity.this,
							chatList);
					lstChat.setAdapter(chatAdapter);
					lstChat.smoothScrollToPosition(chatList.size() - 1);
					lstChat.setFooterDividersEnabled(false);
					lstChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					lstChat.setSelection(chatList.size() - 1);
				} else {
					chatAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Loads the next older page of stored history and puts it in front of what is already on
	 * screen. Pages are 10 rows, tracked by currentCount. With totalCount 25, the first call shows
	 * 10 rows and enables the load-more header. The second call shows 20 and selects row 10. The
	 * third reaches 25, selects (25 - 1) % 10 + 1 = 5 (the five rows just added on top) and
	 * disables the button.
	 */
	private void getChatHistory() {
		ArrayList<ChatModel> list = dbHelper.getChatHistory(userJabberID,
				friendJabberID, currentCount,chatTime);
		// This is updated after the query, so the next page uses the new bound.
		chatTime = dbHelper.getLastChatTime();
		// The new older page goes first and the rows already shown follow. The result is copied
		// back into chatList, so the adapter keeps the same list object.
		list.addAll(chatList);
		chatList.clear();
		chatList.addAll(list);
		currentCount += 10;
		totalCount = dbHelper.getTotalCount();
		if (chatList.size() > 0) {
			if (chatAdapter == null) {
				// The header is added before setAdapter, and only when there is more than one
				// page. Otherwise the button gets its no-history text but is never attached.
				if (totalCount > 10) {
					lstChat.addHeaderView(headerView);
					btnLoadMore.setText(getString(R.string.chat_activity_btn_load_messages));
					btnLoadMore.setEnabled(true);
				} else {
					btnLoadMore.setText(getString(R.string.chat_activity_btn_no_chat_history));
					btnLoadMore.setEnabled(false);
				}
				chatAdapter = new ChatListAdapter(this, chatList);
				lstChat.setAdapter(chatAdapter);
				lstChat.smoothScrollToPosition(chatList.size() - 1);
				lstChat.setFooterDividersEnabled(false);
				lstChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// The first load selects the last row of the loaded page.
				lstChat.setSelection(list.size() - 1);
			} else {
				// Later loads keep the existing adapter and only invalidate it. If chatList stays
				// empty, nothing is shown, but currentCount still advances.
				chatAdapter.notifyDataSetInvalidated();
				if (chatList.size() >= totalCount) {
					lstChat.setSelection((totalCount - 1) % 10 + 1);
					btnLoadMore.setText(getString(R.string.chat_activity_btn_no_chat_history));
					btnLoadMore.setEnabled(false);
				} else {
					// Selecting row 10 keeps the view near the boundary of the ten rows just added
					// on top.
					lstChat.setSelection(10);
					btnLoadMore.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Reconnects the chat off the main thread through Util.chatConnection and stores the outcome
	 * in the activity's isConnected field. On success it reloads connection from the application
	 * and, when built for a send, sends the typed text. A failed connect shows an error only for a
	 * send.
	 */
	private class ConnectToChat extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private boolean isSendMessage = false;
		private Context context;

		private ConnectToChat(Context context, boolean isSend) {
			this.context = context;
			this.isSendMessage = isSend;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			isConnected = Util.chatConnection(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (isConnected) {
				connection = geowinksApplication.getConnection();
				if (isSendMessage) {
					sendMessage();
				}
			} else {
				if (isSendMessage)
					Util.errorDialog(ChatActivity.this, getString(R.string.chat_activity_chat_connection_not));
			}
		}
	}

	/**
	 * Calls the chat-start web service for friendUserId in the background. The call's outcome is
	 * not checked, and only the progress dialog is closed afterwards.
	 */
	private class ChatStartTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private Context context;
		private WSChatStart wsChatStart;

		public ChatStartTask(Context context) {
			this.context = context;
			this.wsChatStart = new WSChatStart(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				mProgressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			wsChatStart.executeService(friendUserId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Emails the whole stored conversation between the two Jabber IDs, with a subject formatted
	 * from both user names.
	 */
	private void sendChatHistoryOnEmail() {
		String chatHistory = dbHelper.getAllChatHistory(userJabberID, friendJabberID,
				userName, friendUserName);
		Util.sendEmail(
				this,
				chatHistory,
				getString(R.string.chat_activity_mail_subject, userName, friendUserName));
	}

	/**
	 * The progress bar shows while the image loads and is hidden on success, failure or cancel.
	 */
	private void setProfilePic(final ImageView imgPic,final ProgressBar progress, String uri) {
		imageLoader.displayImage(uri, imgPic, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progress.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progress.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progress.setVisibility(View.INVISIBLE);
					}
				});
	}
}
