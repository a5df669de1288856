package com.vellerix.geowinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.model.ChatModel;
import com.vellerix.geowinks.model.MyProfileModel;
import com.vellerix.geowinks.webservice.WSContacts;
import com.vellerix.geowinks.webservice.WSPostWink;
import com.vellerix.geowinks.webservice.WSSignUp;
import com.vellerix.geowinks.webservice.WebService;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Chat and push as users run them, against prosody and the stand-ins. User A runs the app; user B
 * is a plain Smack client logged in to prosody with the app's password rule (the jabber id).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private final GeowinksApplication app = (GeowinksApplication) RuntimeEnvironment.getApplication();
	private XMPPConnection other;
	/** Chat messages B's client has received. */
	private final List<Message> received = new CopyOnWriteArrayList<Message>();
	/** The two users: names, and user id, jabber id and access token each. */
	private String nameA, nameB;
	private String[] a, b;

	@After
	public void disconnect() {
		if (other != null)
			other.disconnect();
		if (app.getConnection() != null)
			app.getConnection().disconnect();
	}

	/**
	 * Signs a user up with the app's WSSignUp (which leaves it logged in), with a picture of the given
	 * width unless 0; returns its user id, jabber id and access token.
	 */
	private String[] signUp(String name, int picture) throws Exception {
		WSSignUp signUp = Jobs.signUp(name, "F", "P", "hi");
		if (picture > 0) {
			signUp.executeImgUploadService(Jobs.upload(app.getString(R.string.upload_profile_image), picture));
			assertEquals("200", signUp.getErrorCode());
		}
		return new String[] { Jobs.pref(R.string.key_user_id), Jobs.pref(R.string.key_jabber_id),
				Jobs.pref(R.string.key_access_token) };
	}

	/** Signs up B, then A, with pictures of these widths unless 0. */
	private void signUpBoth(int pictureB, int pictureA) throws Exception {
		nameB = Jobs.unique("bob");
		nameA = Jobs.unique("ann");
		b = signUp(nameB, pictureB);
		a = signUp(nameA, pictureA);
	}

	/** Signs up both, logs B's client in to prosody and A in on the login screen. */
	private void chatting(int pictureB, int pictureA) throws Exception {
		signUpBoth(pictureB, pictureA);
		connectOther(b[1]);
		logIn(new Intent(), nameA);
	}

	/** Logs B's plain client in to prosody, as the app's chat password rule allows. */
	private void connectOther(String jabberId) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		config.setSecurityMode(SecurityMode.disabled);
		other = new XMPPConnection(config);
		other.connect();
		other.login(jabberId, jabberId);
		other.addPacketListener(p -> received.add((Message) p), new MessageTypeFilter(Message.Type.chat));
	}

	/** B's client sends a message to A, its sender name in the thread, as the app's chat does. */
	private void sendFromOther(String toJabberId, String senderName, String text) {
		Message message = new Message(toJabberId + "@localhost", Message.Type.chat);
		message.setBody(text);
		message.setThread(senderName);
		other.sendPacket(message);
	}

	/** Logs in from the login screen opened with this intent; returns the screen it starts next. */
	private Intent logIn(Intent intent, String name) throws Exception {
		Jobs.prefs().edit().clear().commit();
		LoginActivity login = Jobs.open(LoginActivity.class, intent);
		Jobs.logIn(login, name, "secret");
		return Jobs.started(login);
	}

	/** Opens a chat with the friend as the profile and recent-chat screens do. */
	private ChatActivity openChat(String[] friend, String name) {
		return Jobs.open(ChatActivity.class, new Intent().putExtra("friend_user_id", friend[0])
				.putExtra("friend_jabber_id", friend[1]).putExtra("friend_user_name", name)
				.putExtra("profile_pic", ""));
	}

	/** Stores a message of the history between the two jabber ids, received by "to". */
	private void store(String from, String to, String text, long time) {
		ChatModel chat = Jobs.message(from, to, text, time);
		chat.setIsread(1);
		app.getDbHelper().insertIntoChatHistory(chat);
	}

	/** The stored history between A and B. */
	private List<ChatModel> history() {
		return app.getDbHelper().getChatHistory(a[1], b[1], 0, System.currentTimeMillis() + 1000);
	}

	/** The text of a chat row's shown bubble. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView sent = (TextView) row.findViewById(R.id.chat_msg_row_txt_sender_msg);
		TextView got = (TextView) row.findViewById(R.id.chat_msg_row_txt_receiver_msg);
		return (row.findViewById(R.id.chat_msg_row_rl_sender).getVisibility() == View.VISIBLE ? sent : got)
				.getText().toString();
	}

	/** Whether the image view shows an uploaded picture of this width, not a placeholder. */
	private static boolean shows(View view, int width) {
		ImageView image = (ImageView) view;
		return image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
	}

	/** Calls a web service about the target as that user's own device would. */
	private static void callAs(String[] user, int service, String target) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		JSONObject q = new JSONObject().put(c.getString(R.string.ws_user_id), user[0])
				.put(c.getString(R.string.ws_access_token), user[2]).put(c.getString(R.string.ws_trgt_id), target);
		JSONObject r = new JSONObject(WebService.postData(c.getString(R.string.live_url) + c.getString(service),
				q.toString()));
		assertEquals("200", r.getString(c.getString(R.string.ws_error_code)));
	}

	/** The last push the server sent to the user. */
	private JSONObject lastPush(String userId) throws Exception {
		JSONArray outbox = new JSONObject(Jobs.outbox()).getJSONArray("outbox");
		JSONObject last = null;
		for (int i = 0; i < outbox.length(); i++)
			if (userId.equals(outbox.getJSONObject(i).optString("to")))
				last = outbox.getJSONObject(i);
		return last;
	}

	/** Delivers the push as GCM does, its data as extras, through the app's receiver to GCMIntentService. */
	private Notification deliver(JSONObject push) throws Exception {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		for (Iterator<String> keys = push.keys(); keys.hasNext();) {
			String key = keys.next();
			gcm.putExtra(key, push.getString(key));
		}
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create()
				.handleIntent();
		List<Notification> shown = notifications().getAllNotifications();
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Taps the notification and returns the screen it starts. */
	private Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	// Chat connects at start and at login, with one listener.
	@Test
	public void chatConnectsAtStartAndAtLoginWithOneListener() throws Exception {
		signUpBoth(0, 0);
		connectOther(b[1]);
		SplashActivity splash = Jobs.open(SplashActivity.class, new Intent());
		Jobs.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(FindOnMapActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		XMPPConnection connection = app.getConnection();
		assertTrue(connection.isAuthenticated());

		logIn(new Intent(), nameA);
		assertSame(connection, app.getConnection());
		sendFromOther(a[1], nameB, "one");
		sendFromOther(a[1], nameB, "two");
		Jobs.waitUntil(() -> history().size() > 0 && "two".equals(app.getDbHelper().getLastChatMsg(a[1], b[1]).getMsg()));
		assertEquals(2, history().size());
	}

	// A chat opened from a profile shows both users and the history, and tells the server.
	@Test
	public void chatOpenedFromAProfileShowsBothUsersAndHistory() throws Exception {
		chatting(5, 6);
		sendFromOther(a[1], nameB, "earlier");
		Jobs.waitUntil(() -> app.getTotalUnreadMsgCount() == 1);

		ViewUserProfileActivity profile = Jobs.open(ViewUserProfileActivity.class,
				new Intent().putExtra("user_id", b[0]).putExtra("user_name", nameB));
		Jobs.waitUntil(() -> Jobs.text(profile, R.id.view_user_profile__activity_txt_title).startsWith(nameB));
		Jobs.tap(profile, R.id.view_user_profile_btn_chat);
		ChatActivity chat = (ChatActivity) Jobs.next(profile);
		assertEquals("Chat with " + nameB, Jobs.text(chat, R.id.chat_activity_txt_user_name));
		Jobs.waitUntil(() -> shows(chat.findViewById(R.id.imgOtherUser), 5)
				&& shows(chat.findViewById(R.id.imgLoggedInUser), 6));
		assertEquals("earlier", row((ListView) chat.findViewById(R.id.chat_activity_lv_chat), 0));
		assertEquals(0, app.getTotalUnreadMsgCount());
		WSContacts contacts = new WSContacts(app);
		Jobs.waitUntil(() -> contacts.executeService() != null && contacts.getListProspective() != null);
		assertEquals(b[0], contacts.getListProspective().get(0).getUserId());
		// Opened with no extras at all, the chat shows no picture of the other user.
		assertFalse(Jobs.shown(Jobs.open(ChatActivity.class, new Intent()), R.id.progressOtherUser));
	}

	// A chat opened from someone's wink details shows the wink's owner.
	@Test
	public void chatOpenedFromAWinksDetailsShowsItsOwner() throws Exception {
		nameB = Jobs.unique("bob");
		signUp(nameB, 5);
		WSPostWink post = new WSPostWink(app);
		post.executeService("1 Main St", "Spot", "" + (-20 - Math.random() * 10), "" + (120 + Math.random() * 20),
				"01/02/2030 10:00:00 AM", "hi", "", "png", "12345", "", "p");
		signUp(Jobs.unique("ann"), 0);
		MyWinkDetailsActivity details = Jobs.details(post.getWinkid(), "true", true);
		Jobs.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Jobs.tap(details, R.id.mywinks_detail_activity_btn_chat);
		ChatActivity chat = (ChatActivity) Jobs.next(details);
		assertEquals("Chat with " + nameB, Jobs.text(chat, R.id.chat_activity_txt_user_name));
		Jobs.waitUntil(() -> shows(chat.findViewById(R.id.imgOtherUser), 5));
	}

	// A chat with an anonymous user who is not a contact is titled Anonymous from either screen.
	@Test
	public void chatWithAnAnonymousStrangerHidesTheirName() throws Exception {
		nameB = Jobs.unique("bob");
		Jobs.signUp(nameB, "F", "A", "hi");
		String bId = Jobs.pref(R.string.key_user_id);
		WSPostWink post = new WSPostWink(app);
		post.executeService("1 Main St", "Spot", "-25", "125", "01/02/2030 10:00:00 AM", "hi", "", "png", "12345", "", "p");
		signUp(Jobs.unique("ann"), 0);
		ViewUserProfileActivity profile = Jobs.open(ViewUserProfileActivity.class,
				new Intent().putExtra("user_id", bId).putExtra("user_name", nameB));
		Jobs.waitUntil(() -> Jobs.shown(profile, R.id.view_user_profile_txt_user_message));
		Jobs.tap(profile, R.id.view_user_profile_btn_chat);
		assertEquals("Chat with Anonymous", Jobs.text(Jobs.next(profile), R.id.chat_activity_txt_user_name));
		MyWinkDetailsActivity details = Jobs.details(post.getWinkid(), "true", true);
		Jobs.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Jobs.tap(details, R.id.mywinks_detail_activity_btn_chat);
		assertEquals("Chat with Anonymous", Jobs.text(Jobs.next(details), R.id.chat_activity_txt_user_name));
	}

	// A message sent in the app reaches B through prosody and is stored.
	@Test
	public void sentMessageReachesTheOtherUserAndIsStored() throws Exception {
		chatting(0, 0);
		ChatActivity chat = openChat(b, nameB);
		Jobs.type(chat, R.id.chat_activity_edt_msg, "   ");
		Jobs.tap(chat, R.id.chat_activity_btn_send);
		Jobs.type(chat, R.id.chat_activity_edt_msg, "hello bob");
		Jobs.tap(chat, R.id.chat_activity_btn_send);

		Jobs.waitUntil(() -> received.size() > 0);
		assertEquals(1, received.size());
		assertEquals("hello bob", received.get(0).getBody());
		assertEquals(nameA, received.get(0).getThread());
		assertEquals("hello bob", row((ListView) chat.findViewById(R.id.chat_activity_lv_chat), 0));
		assertEquals(1, history().size());
		assertEquals(nameB, app.getDbHelper().getRecentUserList(a[1], a[0]).get(0).getUserName());
	}

	// A received message is stored, counted, listed in recent chats and shown in its open chat.
	@Test
	public void receivedMessageIsCountedListedAndShownInItsOpenChat() throws Exception {
		chatting(0, 0);
		RecentChatActivity recent = Jobs.open(RecentChatActivity.class, new Intent());
		ListView users = (ListView) recent.findViewById(R.id.recent_chat_activity_listView);
		sendFromOther(a[1], nameB, "first");
		Jobs.waitUntil(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
		assertEquals("1", Jobs.text(recent, R.id.commonheader_header_btn_popup));
		assertEquals("1", Jobs.text(recent, R.id.menu_fragment_btn_msg_count));

		ChatActivity chat = openChat(b, nameB);
		ListView list = (ListView) chat.findViewById(R.id.chat_activity_lv_chat);
		sendFromOther(a[1], nameB, "second");
		Jobs.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("second", row(list, 1));
		assertEquals(0, app.getTotalUnreadMsgCount());
	}

	// Older messages load in pages of ten until none are left.
	@Test
	public void olderMessagesLoadInPagesUntilNoneAreLeft() throws Exception {
		b = new String[] { "1", Jobs.unique("b_") };
		a = new String[] { "2", Jobs.unique("a_") };
		Jobs.prefs().edit().putString(app.getString(R.string.key_jabber_id), a[1]).commit();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 25; i++)
			store(b[1], a[1], "m" + i, now - 100000 + i * 1000);
		ListView list = (ListView) openChat(b, "Bob").findViewById(R.id.chat_activity_lv_chat);
		assertEquals(1 + 10, list.getAdapter().getCount());
		Button more = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.chat_activity_btn_load_more);
		assertEquals("Load earlier messages", more.getText().toString());
		more.performClick();
		assertEquals(1 + 20, list.getAdapter().getCount());
		more.performClick();
		assertEquals(1 + 25, list.getAdapter().getCount());
		assertEquals("m0", row(list, 1));
		assertEquals("No more messages", more.getText().toString());
		assertFalse(more.isEnabled());
	}

	// The history is mailed; closing a chat removes it from recent chats.
	@Test
	public void historyIsMailedAndClosingRemovesTheChatFromRecent() throws Exception {
		chatting(0, 0);
		sendFromOther(a[1], nameB, "see you");
		Jobs.waitUntil(() -> app.getDbHelper().getRecentUserList(a[1], a[0]).size() == 1);

		ChatActivity chat = openChat(b, nameB);
		Jobs.tap(chat, R.id.chat_activity_img_btn_email);
		Intent mail = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Chat between " + nameA + " and " + nameB, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" " + nameB + ": see you\n"));
		Jobs.tap(chat, R.id.chat_activity_img_btn_close);
		assertTrue(chat.isFinishing());
		assertEquals(0, app.getDbHelper().getRecentUserList(a[1], a[0]).size());
	}

	// Recent chats list each user with the unread count and the server's name and picture.
	@Test
	public void recentChatsShowUnreadCountsAndTheServersNameAndPicture() throws Exception {
		chatting(5, 0);
		sendFromOther(a[1], "old name", "one");
		sendFromOther(a[1], "old name", "two");
		Jobs.waitUntil(() -> app.getTotalUnreadMsgCount() == 2);

		RecentChatActivity recent = Jobs.open(RecentChatActivity.class, new Intent());
		ListView users = (ListView) recent.findViewById(R.id.recent_chat_activity_listView);
		Jobs.waitUntil(() -> users.getAdapter() != null);
		assertEquals(1, users.getAdapter().getCount());
		View row = users.getAdapter().getView(0, null, users);
		assertEquals(nameB, ((TextView) row.findViewById(R.id.recent_row_txt_user_name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.recent_row_btn_msg_count)).getText().toString());
		ImageView picture = (ImageView) row.findViewById(R.id.recent_row_img_pic);
		Jobs.waitUntil(() -> shows(picture, 5));
		((MyProfileModel) users.getAdapter().getItem(0)).setProfilePic("");
		users.getAdapter().getView(0, row, users);
		assertFalse(shows(picture, 5));
		StringBuilder shown = new StringBuilder();
		AppStartTest.print(row, shown);
		assertFalse(shown.toString().contains("two"));

		row.performClick();
		ChatActivity chat = (ChatActivity) Jobs.next(recent);
		assertEquals("Chat with " + nameB, Jobs.text(chat, R.id.chat_activity_txt_user_name));
	}

	// A message from another user leaves an open chat as it is.
	@Test
	public void messageFromAnotherUserLeavesTheOpenChatAlone() throws Exception {
		chatting(0, 0);
		ChatActivity chat = openChat(new String[] { "99", Jobs.unique("carl_") }, "Carl");
		sendFromOther(a[1], nameB, "not for carl");
		Jobs.waitUntil(() -> app.getTotalUnreadMsgCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ListView) chat.findViewById(R.id.chat_activity_lv_chat)).getAdapter());
		assertEquals(1, app.getTotalUnreadMsgCount());
	}

	// The registration id reaches the server at sign-up and login; a secret-wink push shows a
	// notification that opens the winker's profile.
	@Test
	public void pushGoesToTheRegisteredIdAndItsNotificationOpensTheProfile() throws Exception {
		signUpBoth(0, 0);
		String pushKey = app.getString(R.string.ws_push_string);
		callAs(b, R.string.ws_user_secret_winks, a[0]);
		assertEquals(GCMRegistrar.getRegistrationId(app), lastPush(a[0]).getString(pushKey));
		GCMRegistrar.register(app);
		logIn(new Intent(), nameA);
		callAs(b, R.string.ws_user_secret_winks, a[0]);
		JSONObject push = lastPush(a[0]);
		assertEquals(GCMRegistrar.getRegistrationId(app), push.getString(pushKey));

		Notification notification = deliver(push);
		assertEquals(nameB + " winked at you secretly.", shadowOf(notification).getContentText());
		Intent opened = tap(notification);
		assertEquals(ViewUserProfileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(b[0], opened.getStringExtra("user_id"));
		// A wink from another user shows a second notification; the first still opens B.
		callAs(signUp(Jobs.unique("cy"), 0), R.string.ws_user_secret_winks, a[0]);
		deliver(lastPush(a[0]));
		assertEquals(2, notifications().size());
		assertEquals(b[0], tap(notification).getStringExtra("user_id"));
	}

	// A contact request opens Contacts; logged out, a push opens Login, which opens its
	// screen after login; any other push shows nothing.
	@Test
	public void pushesRouteByKindAndThroughLoginWhenLoggedOut() throws Exception {
		signUpBoth(0, 0);
		callAs(b, R.string.ws_send_friend_request, a[0]);
		Intent contacts = tap(deliver(lastPush(a[0])));
		assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());

		callAs(b, R.string.ws_user_secret_winks, a[0]);
		Notification wink = deliver(lastPush(a[0]));
		Jobs.prefs().edit().clear().commit();
		Intent login = tap(wink);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Intent opened = logIn(login, nameA);
		assertEquals(ViewUserProfileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(b[0], opened.getStringExtra("user_id"));

		int shown = notifications().size();
		deliver(new JSONObject().put("data.payload", "News").put("message", "hello"));
		assertEquals(shown, notifications().size());
	}

	// A message that cannot go for want of chat shows an error and stays typed.
	@Test
	public void messageThatCannotConnectShowsAnErrorAndStaysTyped() throws Exception {
		b = new String[] { "1", Jobs.unique("b_") };
		a = new String[] { "2", Jobs.unique("nobody_") };
		Jobs.prefs().edit().putString(app.getString(R.string.key_jabber_id), a[1]).commit();
		ChatActivity chat = openChat(b, "Bob");
		Jobs.type(chat, R.id.chat_activity_edt_msg, "hello?");
		Jobs.tap(chat, R.id.chat_activity_btn_send);
		Jobs.waitUntil(() -> "Chat is not connected. Please try again.".equals(Jobs.alert()));
		assertEquals("hello?", Jobs.text(chat, R.id.chat_activity_edt_msg));
		assertEquals(0, history().size());
	}

	// Ten messages or fewer show without a load button.
	@Test
	public void tenMessagesShowWithoutALoadButton() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 10; i++)
			store("b_10", "a_10", "m" + i, now - 100000 + i * 1000);
		Jobs.prefs().edit().putString(app.getString(R.string.key_jabber_id), "a_10").commit();
		ListView list = (ListView) openChat(new String[] { "1", "b_10" }, "Bob").findViewById(R.id.chat_activity_lv_chat);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(0, list.getHeaderViewsCount());
	}

	// With no chats, recent chats says so.
	@Test
	public void noRecentChatsSaysSo() throws Exception {
		RecentChatActivity recent = Jobs.open(RecentChatActivity.class, new Intent());
		assertEquals(View.VISIBLE, recent.findViewById(R.id.recent_chat_activity_txt_no_data_found).getVisibility());
		assertEquals(View.GONE, recent.findViewById(R.id.recent_chat_activity_txt_header).getVisibility());
	}
}
