/*
 * Registers a Smack listener for chat-type messages on the application's shared XMPP connection
 * and saves each incoming message that has a body as a ChatModel in the chat-history and
 * recent-chat tables. The constructor takes the connection and database helper from the
 * application object, attaches the listener, then stores both on that object. After each save,
 * three action broadcasts tell receivers to refresh.
 */
package com.vellerix.geowinks.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.database.DBHelper;
import com.vellerix.geowinks.model.ChatModel;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;

public class XmppListener {
	private GeowinksApplication appStorage;
	private Context mcontext;
	private XMPPConnection connection;
	private DBHelper dbhelper;
	private String VisitorId;
	private ChatModel chatModel;
	private Message message;

	// /<editor-fold desc="Constructor">
	public XmppListener(Context ctx) {
		mcontext = ctx;
		appStorage = (GeowinksApplication) ctx.getApplicationContext();
		connection = appStorage.getConnection();
		dbhelper = appStorage.getDbHelper();
		PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
		// Only Message.Type.chat packets reach processPacket. The listener field is already set
		// here, because field initializers run before the constructor body.
		connection.addPacketListener(listener, filter);
		appStorage.setConnection(connection);
		appStorage.setListener(listener);
	}

	// /</editor-fold>

	// /<editor-fold desc="Listener">
	public PacketListener listener = new PacketListener() {
		@Override
		public void processPacket(final Packet packet) {
			message = (Message) packet;

			Log.e("Listerner ** ", "msg body:  " + message.getBody());
			Log.e("Listerner ** ", "msg to:  " + message.getFrom());
			Log.e("Listerner ** ", "msg:  " + message.toString());
			Log.e("Listerner ** ", "msg thread:  " + message.getThread());

			if (message.getBody() != null) {

				// Example: a sender of "visitor_42@host/res" becomes the bare "visitor_42@host",
				// and the part before "@" is "visitor_42". The userId is then the text after the
				// last underscore, "42". With no underscore, lastIndexOf returns -1, so the whole
				// part is kept.
				String[] addressParts = StringUtils.parseBareAddress(
						message.getFrom()).split("@");
				String fromJabberId = addressParts[0];
				VisitorId = fromJabberId;
				chatModel = new ChatModel();
				String userId = VisitorId.substring(
						VisitorId.lastIndexOf("_") + 1, VisitorId.length());
				chatModel.setUserId(userId);
				// The message thread value is stored as the user name.
				chatModel.setUserName(message.getThread());
				chatModel.setJabberId(fromJabberId);
				chatModel.setMsg(message.getBody());
				// Receipt time is the default. It is replaced below by the delay stamp when one is
				// present, so delayed messages keep their stamped time.
				chatModel.setChatTime(System.currentTimeMillis());
				chatModel.setSenderId(VisitorId);
				chatModel
						.setReceiverId(appStorage.getSharedPrefrence()
								.getString(
										mcontext.getString(R.string.key_jabber_id),
										""));
				// Marks the row as unread, received rather than sent, and recent.
				chatModel.setIsread(0);
				chatModel.setIsSender(0);
				chatModel.setIsRecent(1);
				chatModel.setLoginUserId(appStorage.getSharedPrefrence()
						.getString(
								mcontext.getString(R.string.key_user_id), ""));

				DelayInformation delayInfo = null;
				// If reading the delay extension throws, the error is printed and the receipt time
				// stays.
				try {
					delayInfo = (DelayInformation) packet.getExtension("x",
							"jabber:x:delay");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (delayInfo != null) {

					Date d = delayInfo.getStamp();
					
					if (d != null) {
						chatModel.setChatTime(d.getTime());
					}
					
				}
	
				// Insert failures are printed only, and the broadcasts below still fire.
				try {
					dbhelper.insertIntoChatHistory(chatModel);
					dbhelper.insertIntoRecentChat(chatModel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				broadCastMsg();
				broadCastMsgCount();
				broadCastRecentMsg();
			}

		}
	};

	// /</editor-fold>
	// /<editor-fold desc="Broadcaster">
	private void broadCastMsg() {
		// These intents carry no extras, so receivers must re-read the database to see the new
		// message.
		Intent intent = new Intent();
		intent.setAction("chat_listener");
		mcontext.sendBroadcast(intent);
	}

	private void broadCastRecentMsg() {
		Intent intent = new Intent();
		intent.setAction("recent_chat_listener");
		mcontext.sendBroadcast(intent);
	}

	private void broadCastMsgCount() {

		Intent intentCount = new Intent();
		intentCount.setAction("msg_count_listener");
		mcontext.sendBroadcast(intentCount);
	}
	// /</editor-fold>
}
