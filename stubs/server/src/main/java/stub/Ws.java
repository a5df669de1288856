// Stand-in for the app's web service: every endpoint its WS* classes post to, with the request and
// reply keys they use, working on accounts, winks, contacts, galleries and chats kept in memory.
// Error codes: 200 success, 101 wrong name or password, 102 already taken, 103 no data, 104 wrong
// old password, 105 logged in on another device, 106 bad access token, 107 social account not
// signed up yet, 108 bad request.
package stub;

import static stub.Server.k;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps accounts, winks, contact links, profile views, chat starts and an outbox in static
 * collections, and answers each request through call(). call() picks the registered handler whose
 * k() key equals the path and, except for the three open endpoints, requires a user id with a
 * matching access token. It then runs the handler on an empty reply and stamps that reply with
 * code 200. A handler ends a call early by throwing Fail with its code; any other runtime
 * exception is logged and answered as 108, and failed find-on-map calls also get zero counts and
 * the last-page flag. Relations are kept as "from>to" strings, and reset() empties the stored data
 * and restarts the id counters.
 */
class Ws {

	/** Miles that count as "around" for notifications, the app's Earth radius in miles. */
	static final double NEAR = 5, EARTH = 3963;
	/** Most pins of each kind on the map, rows per load-more page, gallery images per user. */
	static final int LIMIT = 50, PAGE = 10, GALLERY = 9;
	static final String[] SETTINGS = { "ws_wink_similar", "ws_wink_around_me", "ws_user_check_me", "ws_user_around_me",
			"ws_new_msg", "ws_new_frd_request" };
	static final String[] DATES = { "yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy hh:mm a",
			"yyyy/MM/dd hh:mm a", "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", "yyyy/MM/dd" };

	/** Ends a call with a code other than "200". */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class User {
		int id;
		String name, email, password, gender, seeking, status, desc, pic = "", from, social, device = "", push = "", token;
		String fbStatus = "0", fbPath = "", twStatus = "0", twPath = "";
		/** Last location sent and when (0: none yet). */
		double lat, lng;
		long seen;
		/** Settings by the resource name of their key, "1" on. */
		Map<String, String> settings = new HashMap<>();
		TreeMap<Integer, String> gallery = new TreeMap<>();

		String jid() {
			return "user_" + id;
		}

		/** Shown on the map and to people around: public or anonymous, with a location. */
		boolean visible() {
			return seen > 0 && (status.equals("P") || status.equals("A"));
		}
	}

	static class Wink {
		int id, user;
		String address, place, date, desc, status, image, zip;
		double lat, lng;
		long created;

		boolean posted() {
			return status.equals("p");
		}
	}

	interface Handler {
		void run(User me, JSONObject q, JSONObject r);
	}

	static final Map<String, Handler> H = new LinkedHashMap<>();
	/** Endpoints called without a session. */
	static final Set<String> OPEN = Set.of("ws_login", "ws_signup", "ws_forgotpassword");

	static Map<Integer, User> users = new LinkedHashMap<>();
	static Map<Integer, Wink> winks = new LinkedHashMap<>();
	/** "from>to": pending requests, contacts (both ways), denied requests, chats started and profile views with their time. */
	static Set<String> requests = new HashSet<>(), contacts = new HashSet<>(), denials = new HashSet<>();
	static Map<String, Long> chats = new HashMap<>(), views = new LinkedHashMap<>();
	/** Pushes and mails that would have been sent. */
	static List<JSONObject> outbox = new ArrayList<>();
	static int lastUser, lastWink;

	static synchronized void reset() {
		Stream.of(users, winks, chats, views).forEach(Map::clear);
		Stream.of(requests, contacts, denials).forEach(Set::clear);
		outbox.clear();
		lastUser = lastWink = 0;
	}

	/** Answers one call to the endpoint path with the request JSON. */
	static synchronized JSONObject call(String path, JSONObject q) {
		String name = H.keySet().stream().filter(n -> k(n).equals(path)).findFirst().orElse("");
		try {
			if (name.isEmpty())
				throw new Fail("108", "Unknown service " + path + ".");
			User me = null;
			if (!OPEN.contains(name)) {
				me = users.get(id(q.optString(k("ws_user_id"))));
				if (me == null || me.token == null || !me.token.equals(q.optString(k("ws_access_token"))))
					throw new Fail("106", "Your session has ended. Please log in again.");
			}
			JSONObject r = new JSONObject();
			H.get(name).run(me, q, r);
			return r.put(k("ws_error_code"), "200").put(k("ws_error_msg"), "Success");
		} catch (RuntimeException e) {
			if (!(e instanceof Fail))
				Server.log(path + " failed: " + e);
			Fail f = e instanceof Fail ? (Fail) e : new Fail("108", "The request could not be read.");
			JSONObject r = new JSONObject().put(k("ws_error_code"), f.code).put(k("ws_error_msg"), f.getMessage())
					.put(k("ws_response"), f.getMessage());
			// The find-on-map parsers read their counts and last-page flag before the code.
			if (name.startsWith("ws_findmap"))
				r.put(k("ws_final_count"), "0").put(k("ws_display_count"), "0").put(k("ws_count_less"), true);
			return r;
		}
	}

	static {
		// accounts
		H.put("ws_login", Ws::login);
		H.put("ws_signup", Ws::signup);
		H.put("ws_signup_image", (me, q, r) -> {
			me.pic = str(q, "ws_profile_pic");
			r.put(k("ws_response"), "Your picture has been saved.");
		});
		H.put("ws_forgotpassword", (me, q, r) -> {
			String email = str(q, "ws_email_id");
			User u = users.values().stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst()
					.orElseThrow(() -> new Fail("103", "No account uses " + email + "."));
			send(new JSONObject().put("mail", u.email).put("message", "Your password for " + u.name + " is " + u.password));
			r.put(k("ws_response"), "Your password has been sent to " + email + ".");
		});
		H.put("ws_logout", (me, q, r) -> {
			me.token = null;
			me.device = "";
			r.put(k("ws_response"), "You have been logged out.");
		});
		H.put("ws_myprofile", (me, q, r) -> profile(me, r).put(k("ws_password"), me.password).put(k("ws_seeking"), me.seeking));
		H.put("ws_edit_profile", (me, q, r) -> {
			String name = str(q, "ws_username"), email = str(q, "ws_email_id");
			for (User x : users.values())
				if (x != me && (x.name.equalsIgnoreCase(name) || x.email.equalsIgnoreCase(email)))
					throw new Fail("102", "This user name or email address is taken.");
			me.name = name.isEmpty() ? me.name : name;
			me.email = email.isEmpty() ? me.email : email;
			me.gender = opt(q, "ws_gender", me.gender);
			me.seeking = opt(q, "ws_seeking", me.seeking);
			me.desc = opt(q, "ws_description", me.desc);
			me.pic = opt(q, "ws_profile_pic", me.pic);
			r.put(k("ws_response"), "Your profile has been updated.");
		});
		H.put("ws_change_password", (me, q, r) -> {
			if (!me.password.equals(str(q, "ws_old_password")))
				throw new Fail("104", "The old password is wrong.");
			if (str(q, "ws_new_password").isEmpty())
				throw new Fail("108", "Please enter a new password.");
			me.password = str(q, "ws_new_password");
			r.put(k("ws_response"), "Your password has been changed.");
		});
		H.put("ws_change_status", (me, q, r) -> me.status = status(str(q, "ws_status"), null));
		H.put("ws_view_user_settings", (me, q, r) -> {
			for (String s : SETTINGS)
				r.put(k(s), me.settings.get(s));
			r.put(k("ws_fb_status"), me.fbStatus).put(k("ws_twitter_status"), me.twStatus);
		});
		H.put("ws_edit_user_settings", (me, q, r) -> {
			for (String s : SETTINGS)
				me.settings.put(s, opt(q, s, me.settings.get(s)).equals("1") ? "1" : "0");
			r.put(k("ws_response"), "Your settings have been saved.");
		});
		H.put("ws_user_social_details", (me, q, r) -> {
			String on = str(q, "ws_status").equals("1") ? "1" : "0", path = on.equals("1") ? str(q, "ws_path") : "";
			if (str(q, "ws_type").equals("t")) {
				me.twStatus = on;
				me.twPath = path;
			} else {
				me.fbStatus = on;
				me.fbPath = path;
			}
			r.put(k("ws_response"), "Your social links have been saved.");
		});
		H.put("ws_location_track", (me, q, r) -> {
			me.lat = num(q, "ws_lat");
			me.lng = num(q, "ws_long");
			me.seen = now();
		});

		// other people and contacts
		H.put("ws_view_user_profile", (me, q, r) -> {
			User u = user(str(q, "ws_view_user_id"));
			if (u != me)
				views.put(me.id + ">" + u.id, now());
			String cs = contactStatus(me, u);
			boolean shared = u == me || cs.equals(k("view_user_profile_activity_status_my_contact"));
			r.put(k("ws_status"), u.status).put(k("ws_jabber_id"), u.jid()).put(k("ws_contact_status"), cs)
					.put(k("ws_gallary_pic"), new JSONArray());
			if (u.status.equals("I") && !shared)
				r.put(k("ws_response"), "This user does not share a profile.");
			else if (!u.status.equals("A") || shared)
				profile(u, r).put(k("ws_gallary_pic"), gallery(u));
		});
		H.put("ws_user_secret_winks", (me, q, r) -> {
			User u = other(me, q);
			send(push(u, "Winked Secretly", me.name + " winked at you secretly.", me));
			r.put(k("ws_response"), "Your secret wink has been sent to " + u.name + ".");
		});
		H.put("ws_send_friend_request", (me, q, r) -> {
			User u = other(me, q);
			String ab = me.id + ">" + u.id, ba = u.id + ">" + me.id;
			if (contacts.contains(ab))
				throw new Fail("108", u.name + " is already in your contacts.");
			denials.remove(ab);
			denials.remove(ba);
			if (requests.remove(ba)) {
				contacts.addAll(List.of(ab, ba));
				r.put(k("ws_response"), u.name + " is now in your contacts.");
				return;
			}
			requests.add(ab);
			if ("1".equals(u.settings.get("ws_new_frd_request")))
				send(push(u, "Contact Request", me.name + " sent you a contact request.", me));
			r.put(k("ws_response"), "Your contact request has been sent to " + u.name + ".");
		});
		H.put("ws_add_friend_response", Ws::friendResponse);
		H.put("ws_my_contacts_list", (me, q, r) -> {
			String[] groups = { "my_contact", "sent_request", "awaiting_response" };
			JSONArray[] lists = { new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray() };
			for (User u : users.values()) {
				String cs = contactStatus(me, u);
				int g = 3;
				for (int i = 0; i < groups.length; i++)
					if (cs.equals(k("view_user_profile_activity_status_" + groups[i])))
						g = i;
				// prospective: people the user chatted with
				if (u != me && (g < 3 || chats.containsKey(me.id + ">" + u.id) || chats.containsKey(u.id + ">" + me.id)))
					lists[g].put(card(u));
			}
			if (Stream.of(lists).allMatch(JSONArray::isEmpty))
				throw new Fail("103", "You have no contacts yet.");
			r.put(k("ws_my_contact"), lists[0]).put(k("ws_sent_request"), lists[1])
					.put(k("ws_awaiting_response"), lists[2]).put(k("ws_prospective"), lists[3]);
		});
		H.put("ws_notification_url", Ws::notification);

		// chat
		H.put("ws_chat_start", (me, q, r) -> chats.put(me.id + ">" + other(me, q).id, now()));
		H.put("ws_recent_chat", (me, q, r) -> {
			JSONArray list = new JSONArray();
			for (String id : str(q, "ws_chat_user_id").split(","))
				if (users.containsKey(id(id)))
					list.put(card(users.get(id(id))).put(k("ws_jabber_id"), users.get(id(id)).jid())
							.put(k("ws_status"), users.get(id(id)).status));
			r.put(k("ws_chat_user"), list);
		});

		// winks
		H.put("ws_append_postwink_url", (me, q, r) -> saveWink(me, q, r, null));
		H.put("ws_append_editwink_url", (me, q, r) -> saveWink(me, q, r, myWink(me, q)));
		H.put("ws_detail_url", (me, q, r) -> {
			Wink w = winks.get(id(str(q, "ws_wink_id")));
			if (w == null || (!w.posted() && w.user != me.id))
				throw new Fail("103", "This wink is no longer there.");
			r.put(k("ws_wink_id"), "" + w.id).put(k("ws_user_id"), "" + w.user).put(k("ws_address"), w.address)
					.put(k("ws_place_name"), w.place).put(k("ws_lattitude"), "" + w.lat).put(k("ws_longitude"), "" + w.lng)
					.put(k("ws_place_datetime"), w.date).put(k("ws_description"), w.desc).put(k("ws_wink_image"), w.image)
					.put(k("ws_zipcode"), w.zip).put(k("ws_status"), w.status);
		});
		H.put("ws_wink_delete_url", (me, q, r) -> {
			winks.remove(myWink(me, q).id);
			r.put(k("ws_response"), "Your wink has been removed.");
		});
		H.put("ws_append_postedlist_url", (me, q, r) -> {
			JSONArray posted = new JSONArray(), drafted = new JSONArray();
			for (Wink w : newestFirst(winks.values().stream().filter(w -> w.user == me.id)))
				(w.posted() ? posted : drafted).put(new JSONObject().put(k("ws_description"), w.desc)
						.put(k("ws_wink_id"), "" + w.id).put(k("ws_status"), w.status).put(k("ws_wink_image"), w.image));
			r.put(k("ws_arry_name_posted"), posted).put(k("ws_arry_name_drafted"), drafted);
		});

		// find on map
		H.put("ws_findmap_url", Ws::findMap);
		H.put("ws_findmap_usersloadmore", (me, q, r) -> page(q, r, byDistance(q, users.values().stream()
				.filter(u -> u != me && u.visible()), u -> u.lat, u -> u.lng), u -> new JSONObject()
				.put(k("ws_userid"), "" + u.id).put(k("ws_username"), u.name).put(k("ws_gender"), u.gender)
				.put(k("ws_status"), u.status).put(k("ws_profile_pic"), u.pic).put(k("ws_lattitude"), "" + u.lat)
				.put(k("ws_longitude"), "" + u.lng)));
		H.put("ws_findmap_winksloadmore", (me, q, r) -> page(q, r, byDistance(q, winks.values().stream()
				.filter(w -> w.posted() && w.user != me.id), w -> w.lat, w -> w.lng), w -> new JSONObject()
				.put(k("ws_winkid"), "" + w.id).put(k("ws_userid"), "" + w.user).put(k("ws_description"), w.desc)
				.put("place", place(w)).put("placedate", w.date).put(k("ws_profile_pic"), users.get(w.user).pic)
				.put(k("ws_lattitude"), "" + w.lat).put(k("ws_longitude"), "" + w.lng)
				.put(k("ws_user_name"), users.get(w.user).name)));

		// gallery
		H.put("ws_view_gallery_url", (me, q, r) -> {
			User u = str(q, "ws_view_user_id").isEmpty() ? me : user(str(q, "ws_view_user_id"));
			if (u.gallery.isEmpty())
				throw new Fail("103", "There are no images in this gallery.");
			r.put("gallery_pic", gallery(u));
		});
		H.put("ws_add_user_gallery_url", (me, q, r) -> {
			List<String> added = new ArrayList<>();
			JSONArray data = q.optJSONArray("data") == null ? new JSONArray() : q.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				o.keySet().stream().sorted(Comparator.comparingInt(Ws::id)).map(o::optString).filter(s -> !s.isEmpty())
						.forEach(added::add);
			}
			if (me.gallery.size() + added.size() > GALLERY)
				throw new Fail("108", "Your gallery can hold at most " + GALLERY + " images.");
			JSONArray reply = new JSONArray();
			for (String path : added) {
				int slot = me.gallery.isEmpty() ? 1 : me.gallery.lastKey() + 1;
				me.gallery.put(slot, path);
				reply.put(new JSONObject().put("gallery_id_" + slot, path));
			}
			r.put("data", reply).put(k("ws_response"), "Your gallery has been updated.");
		});
		H.put("ws_remove_user_gallery_url", (me, q, r) -> {
			if (me.gallery.remove(id(str(q, "ws_image_id"))) == null)
				throw new Fail("103", "This image is no longer in your gallery.");
			r.put(k("ws_response"), "The image has been removed.");
		});
	}

	static void login(User none, JSONObject q, JSONObject r) {
		String from = str(q, "ws_login_from"), name = str(q, "ws_username");
		User u;
		if (from.equals("F") || from.equals("T")) {
			u = social(from, str(q, "ws_login_with_id"));
			if (u == null)
				throw new Fail("107", "This " + (from.equals("F") ? "Facebook" : "Twitter") + " account has not signed up yet.");
		} else {
			u = users.values().stream().filter(x -> (x.name.equalsIgnoreCase(name) || x.email.equalsIgnoreCase(name))
					&& !x.password.isEmpty() && x.password.equals(str(q, "ws_password"))).findFirst()
					.orElseThrow(() -> new Fail("101", "Invalid user name or password."));
		}
		if (u.token != null && !u.device.equals(str(q, "ws_device_id")))
			throw new Fail("105", "This account is already logged in on another device.");
		session(u, q, r);
	}

	static void signup(User none, JSONObject q, JSONObject r) {
		String from = str(q, "ws_login_from").isEmpty() ? "N" : str(q, "ws_login_from");
		String social = str(q, "ws_login_with_id"), name = str(q, "ws_username"), email = str(q, "ws_email_id");
		if (name.isEmpty() || email.isEmpty() || (from.equals("N") ? str(q, "ws_password").isEmpty() : social.isEmpty()))
			throw new Fail("108", "Please fill in all fields.");
		for (User x : users.values())
			if (x.name.equalsIgnoreCase(name) || x.email.equalsIgnoreCase(email))
				throw new Fail("102", "This user name or email address is taken.");
		if (!from.equals("N") && social(from, social) != null)
			throw new Fail("102", "This account has already signed up.");
		User u = new User();
		u.id = ++lastUser;
		u.from = from;
		u.social = from.equals("N") ? "" : social;
		u.name = name;
		u.email = email;
		u.password = str(q, "ws_password");
		u.gender = str(q, "ws_gender");
		u.seeking = str(q, "ws_seeking");
		u.status = status(str(q, "ws_status"), "P");
		u.desc = str(q, "ws_description");
		for (String s : SETTINGS)
			u.settings.put(s, "1");
		users.put(u.id, u);
		Server.chatAccount(u.jid());
		session(u, q, r);
	}

	/** Opens a new session on this device: a new access token. */
	static void session(User u, JSONObject q, JSONObject r) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.device = str(q, "ws_device_id");
		u.push = str(q, "ws_push_string");
		r.put(k("ws_user_id"), "" + u.id).put(k("ws_jabber_id"), u.jid()).put(k("ws_access_token"), u.token);
	}

	static User social(String from, String id) {
		return users.values().stream().filter(x -> x.from.equals(from) && !id.isEmpty() && x.social.equals(id)).findFirst()
				.orElse(null);
	}

	/** Match status: a accepts, r denies the other's request, b removes the contact, d withdraws my request. */
	static void friendResponse(User me, JSONObject q, JSONObject r) {
		User u = other(me, q);
		String ab = me.id + ">" + u.id, ba = u.id + ">" + me.id, m = str(q, "ws_match_status").toLowerCase();
		if (!(m.equals("a") || m.equals("r") ? requests.remove(ba)
				: m.equals("b") ? contacts.remove(ab) & contacts.remove(ba) : m.equals("d") && requests.remove(ab)))
			throw new Fail("108", "There is no such request or contact.");
		if (m.equals("a"))
			contacts.addAll(List.of(ab, ba));
		if (m.equals("r"))
			denials.add(ba);
		r.put(k("ws_response"), m.equals("a") ? u.name + " is now in your contacts."
				: m.equals("r") ? "The request has been denied." : m.equals("b") ? "The contact has been removed." : "The request has been withdrawn.");
	}

	/** The viewed user's contact status towards the viewer, as the app's view_user_profile_activity_status_* values. */
	static String contactStatus(User me, User u) {
		String ab = me.id + ">" + u.id, ba = u.id + ">" + me.id;
		return k("view_user_profile_activity_status_" + (contacts.contains(ab) ? "my_contact"
				: requests.contains(ab) ? "sent_request" : requests.contains(ba) ? "awaiting_response"
						: denials.contains(ab) || denials.contains(ba) ? "deny_contact" : "nothing"));
	}

	/** Four sections from the user's settings: winks near the location, winks near one of the user's own in place and time, people near, people who viewed the profile. */
	static void notification(User me, JSONObject q, JSONObject r) {
		double lat = me.lat, lng = me.lng;
		boolean located = me.seen > 0;
		try {
			lat = num(q, "ws_lattitude");
			lng = num(q, "ws_longitude");
			located = lat != 0 || lng != 0;
		} catch (Fail f) {
			// no location sent: the last one tracked
		}
		JSONArray close = new JSONArray(), similar = new JSONArray(), around = new JSONArray(), checking = new JSONArray();
		for (Wink w : newestFirst(winks.values().stream().filter(w -> w.posted() && w.user != me.id))) {
			if (on(me, "ws_wink_around_me") && located && miles(lat, lng, w.lat, w.lng) <= NEAR)
				close.put(note(w));
			if (on(me, "ws_wink_similar") && winks.values().stream().anyMatch(m -> m.user == me.id && m.posted()
					&& miles(m.lat, m.lng, w.lat, w.lng) <= NEAR && Math.abs(date(m.date) - date(w.date)) <= 86400000L))
				similar.put(note(w));
		}
		for (User u : users.values())
			if (on(me, "ws_user_around_me") && located && u != me && u.visible() && miles(lat, lng, u.lat, u.lng) <= NEAR)
				around.put(person(u));
		List<String> seen = new ArrayList<>(views.keySet());
		seen.sort(Comparator.comparing(views::get, Comparator.reverseOrder()));
		for (String v : seen)
			if (on(me, "ws_user_check_me") && v.endsWith(">" + me.id))
				checking.put(person(users.get(id(v.substring(0, v.indexOf('>'))))));
		// Nothing to tell: a reply without sections, which the app shows as its no-notifications message.
		if (Stream.of(close, similar, around, checking).allMatch(JSONArray::isEmpty))
			return;
		r.put("wink_close", close).put("wink_similar", similar).put("user_close", around).put("user_checking", checking);
	}

	/** People (public or anonymous) and posted winks within the radius of the centre; filter "d" keeps those whose time lies in the date range. */
	static void findMap(User me, JSONObject q, JSONObject r) {
		double lat = num(q, "ws_lattitude"), lng = num(q, "ws_longitude"), radius = num(q, "ws_radius");
		boolean byDate = str(q, "ws_filter_by").equalsIgnoreCase("d");
		long from = date(str(q, "ws_from_date")), to = date(str(q, "ws_to_date"));
		List<User> people = users.values().stream().filter(u -> u != me && u.visible()
				&& miles(lat, lng, u.lat, u.lng) <= radius && (!byDate || within(u.seen, from, to)))
				.sorted(Comparator.comparingDouble(u -> miles(lat, lng, u.lat, u.lng))).collect(Collectors.toList());
		List<Wink> found = winks.values().stream().filter(w -> w.posted() && miles(lat, lng, w.lat, w.lng) <= radius
				&& (!byDate || within(date(w.date), from, to))).sorted(Comparator.comparingDouble(w -> miles(lat, lng, w.lat, w.lng)))
				.collect(Collectors.toList());
		JSONArray userList = new JSONArray(), winkList = new JSONArray(), mine = new JSONArray();
		people.stream().limit(LIMIT).forEach(u -> userList.put(new JSONObject().put(k("ws_user_id"), "" + u.id)
				.put(k("ws_username"), u.name).put(k("ws_profile_pic"), u.pic).put("latitude", "" + u.lat)
				.put(k("ws_longitude"), "" + u.lng).put(k("ws_gender"), u.gender).put("status", u.status)
				.put(k("ws_datetime"), time(u.seen))));
		found.stream().filter(w -> w.user != me.id).limit(LIMIT).forEach(w -> winkList.put(new JSONObject()
				.put(k("ws_user_id"), "" + w.user).put(k("ws_wink_id"), "" + w.id).put(k("ws_wink_place"), place(w))
				.put("placedate", w.date).put("profile_pic", users.get(w.user).pic).put("username", users.get(w.user).name)
				.put("description", w.desc).put("latitude", "" + w.lat).put(k("ws_longitude"), "" + w.lng)
				.put(k("ws_datetime"), time(w.created))));
		found.stream().filter(w -> w.user == me.id).limit(LIMIT).forEach(w -> mine.put(new JSONObject()
				.put(k("ws_user_id"), "" + w.user).put(k("ws_wink_id"), "" + w.id).put("latitude", "" + w.lat)
				.put(k("ws_longitude"), "" + w.lng).put(k("ws_wink_place"), place(w)).put("placedate", w.date)
				.put(k("ws_profile_pic"), me.pic).put(k("ws_username"), me.name).put(k("ws_description"), w.desc)
				.put(k("ws_datetime"), time(w.created))));
		int total = people.size() + found.size();
		if (total == 0)
			throw new Fail("103", "No people or winks here.");
		r.put(k("ws_final_count"), "" + total).put(k("ws_display_count"), "" + (userList.length() + winkList.length() + mine.length()))
				.put(k("ws_arry_user_list"), userList).put(k("ws_arry_wink_list"), winkList).put(k("ws_arry_mywink"), mine);
	}

	/** The list sorted by distance from the request's centre. */
	static <T> List<T> byDistance(JSONObject q, Stream<T> all, java.util.function.ToDoubleFunction<T> lat,
			java.util.function.ToDoubleFunction<T> lng) {
		double la = num(q, "ws_lattitude"), lo = num(q, "ws_longitude");
		return all.sorted(Comparator.comparingDouble(t -> miles(la, lo, lat.applyAsDouble(t), lng.applyAsDouble(t))))
				.collect(Collectors.toList());
	}

	/** One page of rows from "start", the 1-based position of the first row (the app sends held rows + 1, "0" first); count_less marks the last page. */
	static <T> void page(JSONObject q, JSONObject r, List<T> all, java.util.function.Function<T, JSONObject> row) {
		int from = Math.max(0, id(str(q, "ws_start")) - 1);
		if (from >= all.size())
			throw new Fail("103", "There is nothing more to show.");
		JSONArray data = new JSONArray();
		all.subList(from, Math.min(all.size(), from + PAGE)).forEach(t -> data.put(row.apply(t)));
		r.put(k("ws_arry_name_data"), data).put(k("ws_count_less"), from + PAGE >= all.size());
	}

	static void saveWink(User me, JSONObject q, JSONObject r, Wink old) {
		Wink w = new Wink();
		w.id = old == null ? ++lastWink : old.id;
		w.created = old == null ? now() : old.created;
		w.user = me.id;
		w.status = str(q, "ws_status").equalsIgnoreCase("d") ? "d" : "p";
		w.address = str(q, "ws_address");
		w.place = str(q, "ws_place_name");
		w.date = str(q, "ws_place_datetime");
		w.desc = str(q, "ws_description");
		w.image = str(q, "ws_wink_image");
		w.zip = str(q, "ws_zipcode");
		try {
			w.lat = num(q, "ws_lattitude");
			w.lng = num(q, "ws_longitude");
		} catch (Fail f) {
			if (w.posted())
				throw f;
		}
		if (w.posted() && (w.desc.isEmpty() || w.date.isEmpty()))
			throw new Fail("108", "Please enter the place, the time and a description.");
		winks.put(w.id, w);
		r.put(k("ws_wink_id"), "" + w.id).put(k("ws_response"), w.posted() ? "Your wink has been posted." : "Your wink has been saved as a draft.");
	}

	static Wink myWink(User me, JSONObject q) {
		Wink w = winks.get(id(str(q, "ws_wink_id")));
		if (w == null || w.user != me.id)
			throw new Fail("103", "This wink is no longer there.");
		return w;
	}

	static List<Wink> newestFirst(Stream<Wink> winks) {
		return winks.sorted(Comparator.comparingInt((Wink w) -> w.id).reversed()).collect(Collectors.toList());
	}

	static String place(Wink w) {
		return w.place.isEmpty() ? w.address : w.place;
	}

	/** The profile fields my-profile and view-user-profile read, put into the reply. */
	static JSONObject profile(User u, JSONObject r) {
		for (String key : card(u).keySet())
			r.put(key, card(u).get(key));
		return r.put(k("ws_email_id"), u.email).put(k("ws_gender"), u.gender).put(k("ws_status"), u.status)
				.put(k("ws_jabber_id"), u.jid()).put(k("ws_description"), u.desc).put(k("ws_fb_status"), u.fbStatus)
				.put(k("ws_fb_path"), u.fbPath).put(k("ws_twitter_status"), u.twStatus).put(k("ws_twitter_path"), u.twPath);
	}

	/** id, name and picture, as the contact and chat lists read them. */
	static JSONObject card(User u) {
		return new JSONObject().put(k("ws_user_id"), "" + u.id).put(k("ws_user_name"), u.name).put(k("ws_profile_pic"), u.pic);
	}

	/** A wink or a person in a notification section (the keys WSNotification reads). */
	static JSONObject note(Wink w) {
		return new JSONObject().put("wink_id", "" + w.id).put("user_id", "" + w.user).put("place_date", w.date)
				.put("wink_image", w.image).put("user_name", users.get(w.user).name).put("description", w.desc);
	}

	static JSONObject person(User u) {
		return new JSONObject().put("user_id", "" + u.id).put("profile_pic", u.pic).put("user_name", u.name)
				.put("gender", u.gender).put("status", u.status);
	}

	/** One object per image, {"gallery_id_N": path}, in slot order. */
	static JSONArray gallery(User u) {
		JSONArray a = new JSONArray();
		u.gallery.forEach((slot, path) -> a.put(new JSONObject().put("gallery_id_" + slot, path)));
		return a;
	}

	/** Records a push (to a user's push id) or a mail it would send. */
	static void send(JSONObject message) {
		outbox.add(message.put("time", time(now())));
		Server.log("OUTBOX " + message);
	}

	/** A push; its data keys are the extras GCM hands to GCMIntentService, which reads "data.payload". */
	static JSONObject push(User to, String payload, String message, User from) {
		return new JSONObject().put("to", "" + to.id).put(k("ws_push_string"), to.push).put("data.payload", payload)
				.put("message", message).put(k("ws_user_id"), "" + from.id).put(k("ws_user_name"), from.name);
	}

	static boolean on(User u, String setting) {
		return "1".equals(u.settings.get(setting));
	}

	static User user(String id) {
		User u = users.get(id(id));
		if (u == null)
			throw new Fail("103", "This user is no longer here.");
		return u;
	}

	/** The target user, not the caller. */
	static User other(User me, JSONObject q) {
		User u = user(str(q, "ws_trgt_id"));
		if (u == me)
			throw new Fail("108", "That is your own account.");
		return u;
	}

	static String status(String s, String fallback) {
		if (s.length() == 1 && "PAIO".contains(s))
			return s;
		if (fallback == null)
			throw new Fail("108", "Unknown status " + s + ".");
		return fallback;
	}

	static String str(JSONObject q, String key) {
		Object v = q.opt(k(key));
		return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
	}

	static String opt(JSONObject q, String key, String old) {
		return q.has(k(key)) ? str(q, key) : old;
	}

	static double num(JSONObject q, String key) {
		try {
			return Double.parseDouble(str(q, key).replace(',', '.'));
		} catch (NumberFormatException e) {
			throw new Fail("108", "Invalid " + k(key) + ".");
		}
	}

	/** The number at the end of the text ("7", "gallery_id_7"), or 0. */
	static int id(String s) {
		String digits = s.replaceAll(".*?(\\d+)$", "$1");
		return digits.matches("\\d{1,9}") ? Integer.parseInt(digits) : 0;
	}

	/** Great-circle distance in miles. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * EARTH * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** The time of a date in one of the app's formats, or -1. */
	static long date(String s) {
		for (String f : DATES)
			try {
				SimpleDateFormat format = new SimpleDateFormat(f, Locale.US);
				format.setLenient(false);
				return format.parse(s).getTime();
			} catch (ParseException e) {
				// next format
			}
		return -1;
	}

	/** Inside the range; an empty or unreadable end leaves that side open. */
	static boolean within(long t, long from, long to) {
		return t >= 0 && (from < 0 || t >= from) && (to < 0 || t <= to);
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static long now() {
		return System.currentTimeMillis();
	}
}
