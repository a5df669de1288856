// Stand-in for the app's outside services on this machine: its web service (live_url), its image
// store (live_image_url), Google's geocoding and place suggestions (geo_api_url) and the Twitter
// calls twitter4j makes for sign-in (twitter_api_url). Port, paths, endpoint names and JSON keys
// all come from the app's string resources. Data lives in memory: GET /reset clears it, GET
// /outbox lists the pushes, mails and tweets it would have sent.
package stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Server {

	/** The app's string resources, by name. */
	static final Map<String, String> S = new HashMap<>();
	/** Stored images by path below live_image_url, e.g. "/profile/x.jpg". */
	static final Map<String, byte[]> images = new ConcurrentHashMap<>();
	static String prosodyCfg;

	/** Arguments: the app's res/values folder (or a file in it), prosody's config, places.tsv. */
	public static void main(String[] args) throws Exception {
		File values = new File(args.length > 0 ? args[0] : "../../src/main/res/values");
		if (values.isFile())
			values = values.getParentFile();
		for (File f : values.listFiles((d, n) -> n.endsWith(".xml"))) {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
					.getElementsByTagName("string");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				S.put(e.getAttribute("name"), e.getTextContent().replace("\\'", "'").replace("\\\"", "\""));
			}
		}
		prosodyCfg = new File(args.length > 1 ? args[1] : "../xmpp/prosody.cfg.lua").getAbsolutePath();
		Geo.load(new File(args.length > 2 ? args[2] : "places.tsv"));
		reset();

		URI ws = URI.create(k("live_url"));
		HttpServer server = HttpServer.create(new InetSocketAddress(ws.getHost(), ws.getPort()), 50);
		server.createContext(ws.getPath(), x -> {
			JSONObject q;
			try {
				q = new JSONObject(body(x));
			} catch (org.json.JSONException e) {
				q = new JSONObject();
			}
			JSONObject r = Ws.call(sub(x), q);
			log(sub(x) + " " + q.optString(k("ws_user_id")) + " -> " + r.optString(k("ws_error_code")) + " "
					+ r.optString(k("ws_error_msg")));
			send(x, 200, "application/json; charset=utf-8", r.toString());
		});
		server.createContext(URI.create(k("live_image_url")).getPath(), Server::image);
		server.createContext(URI.create(k("geo_api_url")).getPath(), Geo::handle);
		server.createContext(URI.create(k("twitter_api_url")).getPath(), Twitter::handle);
		server.createContext("/reset", x -> {
			reset();
			send(x, 200, "text/plain", "reset\n");
		});
		server.createContext("/outbox", x -> send(x, 200, "application/json",
				new JSONObject().put("outbox", Ws.outbox).put("tweets", Twitter.tweets).toString(2)));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		log("listening on " + ws.getHost() + ":" + ws.getPort());
	}

	/** The value of the app's string resource; a missing one is a bug here. */
	static String k(String name) {
		String v = S.get(name);
		if (v == null)
			throw new IllegalStateException("no string resource " + name);
		return v;
	}

	static synchronized void reset() {
		Ws.reset();
		images.clear();
		Twitter.reset();
		log("data cleared");
	}

	/** PUT stores, GET serves and DELETE removes a file under live_image_url. */
	static void image(HttpExchange x) throws IOException {
		String key = x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length());
		byte[] data;
		switch (x.getRequestMethod()) {
		case "PUT":
			images.put(key, x.getRequestBody().readAllBytes());
			send(x, 200, null, new byte[0]);
			break;
		case "GET":
			data = images.get(key);
			if (data == null)
				send(x, 404, "text/plain", "no such image\n");
			else
				send(x, 200, URLConnection.guessContentTypeFromName(key), data);
			break;
		case "DELETE":
			send(x, images.remove(key) != null ? 204 : 404, null, new byte[0]);
			break;
		default:
			send(x, 405, null, new byte[0]);
		}
	}

	/** Makes the chat account for the jabber id; its password is the jabber id, as Util.chatConnection logs in. */
	static void chatAccount(String node) {
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", prosodyCfg, "register", node, k("live_host"), node)
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), UTF_8).trim();
			log("chat account " + node + ": exit " + p.waitFor() + (out.isEmpty() ? "" : " " + out));
		} catch (IOException | InterruptedException e) {
			log("chat account " + node + " failed: " + e);
		}
	}

	/** The request path below the handler's context. */
	static String sub(HttpExchange x) {
		return x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length());
	}

	static String body(HttpExchange x) throws IOException {
		return new String(x.getRequestBody().readAllBytes(), UTF_8);
	}

	/** Form or query text ("a=1&b=2") into a map. */
	static Map<String, String> form(String text, Map<String, String> into) {
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		return into;
	}

	static void send(HttpExchange x, int code, String type, String text) throws IOException {
		send(x, code, type, text.getBytes(UTF_8));
	}

	static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			x.getResponseBody().write(data);
		x.close();
	}

	static void log(String line) {
		System.out.println(new java.util.Date() + " " + line);
	}
}
