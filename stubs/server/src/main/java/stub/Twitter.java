// Stand-in for the Twitter calls twitter4j 3.0.6 makes for sign-in, at twitter_api_url: OAuth
// request and access tokens (authorized at once, signatures not checked), the authorization page,
// account/verify_credentials.json and statuses/update.json (recorded). Every sign-in is the
// stand-in user below or, with a numeric verifier (each app install sends its own), the user of
// that id, with its own token pair.
package stub;

import static stub.Server.k;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import javax.imageio.ImageIO;
import org.json.JSONObject;

class Twitter {

	static final long ID = 4000001;
	static final String SCREEN_NAME = "geotester", NAME = "Geo Tester", PICTURE = "/twitter/geotester.png";
	/** Request token to its callback ("" for none), access tokens handed out with their user's id, tweets posted. */
	static final Map<String, String> requests = new HashMap<>();
	static final Map<String, Long> access = new HashMap<>();
	static final List<JSONObject> tweets = new ArrayList<>();

	/** Clears the tokens and tweets and stores the stand-in user's picture in the image store. */
	static synchronized void reset() {
		requests.clear();
		access.clear();
		tweets.clear();
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				img.setRGB(x, y, new Color(0x1d, 0xa1, 0xf2).getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Server.images.put(PICTURE, png.toByteArray());
	}

	static synchronized void handle(HttpExchange x) throws IOException {
		String path = Server.sub(x).replaceFirst("^1\\.1/", "");
		// OAuth parameters come in the Authorization header, the others in the query or form body.
		Map<String, String> p = Server.form(x.getRequestURI().getRawQuery(), new HashMap<>());
		Server.form(Server.body(x), p);
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth "))
			Server.form(auth.substring(6).replaceAll("\\s*,\\s*", "&").replace("\"", ""), p);
		String token = p.getOrDefault("oauth_token", "");
		switch (path) {
		case "oauth/request_token":
			String request = "rt" + unique();
			requests.put(request, p.getOrDefault("oauth_callback", ""));
			Server.send(x, 200, "text/plain", "oauth_token=" + request + "&oauth_token_secret=" + unique()
					+ "&oauth_callback_confirmed=true");
			break;
		case "oauth/authorize":
		case "oauth/authenticate":
			String callback = requests.get(token), verifier = unique();
			if (callback == null) {
				Server.send(x, 401, "text/plain", "Unknown request token\n");
			} else if (callback.isEmpty() || callback.equals("oob")) {
				Server.send(x, 200, "text/html", "<html><body>Authorized. PIN: <code>" + verifier + "</code></body></html>");
			} else {
				x.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
						+ token + "&oauth_verifier=" + verifier);
				Server.send(x, 302, null, new byte[0]);
			}
			break;
		case "oauth/access_token":
			if (requests.remove(token) == null) {
				Server.send(x, 401, "text/plain", "Invalid request token\n");
				break;
			}
			String account = p.getOrDefault("oauth_verifier", "");
			long id = account.matches("\\d{1,15}") ? Long.parseLong(account) : ID;
			String accessToken = id + "-" + unique();
			access.put(accessToken, id);
			Server.send(x, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + unique()
					+ "&user_id=" + id + "&screen_name=" + screenName(id));
			break;
		case "account/verify_credentials.json":
		case "statuses/update.json":
			if (!access.containsKey(token)) {
				Server.send(x, 401, "application/json", "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
			} else if (path.startsWith("account")) {
				Server.send(x, 200, "application/json", user(access.get(token)).toString());
			} else {
				JSONObject tweet = new JSONObject().put("id", 5000000 + tweets.size()).put("id_str", "" + (5000000 + tweets.size()))
						.put("text", p.getOrDefault("status", "")).put("created_at", date(new Date())).put("source", "web")
						.put("truncated", false).put("favorited", false).put("retweeted", false).put("retweet_count", 0)
						.put("user", user(access.get(token)));
				tweets.add(tweet);
				Server.log("TWEET " + tweet.getString("text"));
				Server.send(x, 200, "application/json", tweet.toString());
			}
			break;
		default:
			// twitter_profile_link: a user's page
			Server.send(x, 200, "text/html", "<html><body>@" + path + " on the Twitter stand-in</body></html>");
		}
	}

	static String screenName(long id) {
		return id == ID ? SCREEN_NAME : SCREEN_NAME + id;
	}

	/** The stand-in user with this id in the shape of Twitter's user JSON. */
	static JSONObject user(long id) {
		return new JSONObject().put("id", id).put("id_str", "" + id).put("name", NAME).put("screen_name", screenName(id))
				.put("location", "").put("description", "Stand-in account for signing in").put("url", JSONObject.NULL)
				.put("protected", false).put("followers_count", 0).put("friends_count", 0).put("listed_count", 0)
				.put("favourites_count", 0).put("statuses_count", tweets.size()).put("created_at", date(new Date(1357552800000L)))
				.put("utc_offset", 0).put("time_zone", "UTC").put("geo_enabled", false).put("verified", false).put("lang", "en")
				.put("profile_image_url", k("live_image_url") + PICTURE).put("profile_image_url_https", k("live_image_url") + PICTURE);
	}

	static String date(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	static String unique() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
