// Stand-in for Google's geocoding (geocode/json?address= or ?latlng=) and place suggestions
// (place/autocomplete/json?input=) at geo_api_url, answering from the places in places.tsv.
package stub;

import static stub.Server.k;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers from the loaded places alone. Unlike Google, which gives the addresses found at a point,
 * a reverse lookup returns every place, nearest first, so it has results wherever the point lies.
 */
class Geo {

	/** One place: city, formatted address, zip code, country and coordinates. */
	record Place(String city, String address, String zip, String country, double lat, double lng) {
	}

	static final List<Place> places = new ArrayList<>();

	/** Reads the tab-separated lines city, address, zip, country, latitude, longitude; '#' starts a comment. */
	static void load(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath())) {
			String[] f = line.split("\t");
			if (f.length == 6 && !line.startsWith("#"))
				places.add(new Place(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
		}
	}

	static void handle(HttpExchange x) throws IOException {
		Map<String, String> p = Server.form(x.getRequestURI().getRawQuery(), new HashMap<>());
		String path = Server.sub(x);
		JSONArray found = new JSONArray();
		JSONObject reply = new JSONObject();
		if (path.equals("geocode/json") && p.containsKey("latlng")) {
			String[] ll = p.get("latlng").split(",");
			double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
			places.stream().sorted(Comparator.comparingDouble(c -> Ws.miles(lat, lng, c.lat(), c.lng())))
					.forEach(c -> found.put(result(c)));
			reply.put("results", found);
		} else if (path.equals("geocode/json")) {
			String a = p.getOrDefault("address", "").trim().toLowerCase();
			for (Place c : places)
				if (!a.isEmpty() && (c.address().toLowerCase().contains(a) || a.contains(c.city().toLowerCase()) || a.equals(c.zip().toLowerCase())))
					found.put(result(c));
			reply.put("results", found);
		} else if (path.equals("place/autocomplete/json")) {
			String in = p.getOrDefault("input", "").trim().toLowerCase();
			for (Place c : places)
				if (!in.isEmpty() && c.address().toLowerCase().contains(in))
					found.put(new JSONObject().put(k("autosearch_description"), c.address()).put("place_id", id(c))
							.put("types", new JSONArray().put("locality").put("political").put("geocode")));
			reply.put(k("autosearch_predictions"), found);
		} else {
			Server.send(x, 404, "text/plain", "unknown path\n");
			return;
		}
		reply.put("status", found.length() > 0 ? "OK" : "ZERO_RESULTS");
		Server.send(x, 200, "application/json; charset=utf-8", reply.toString());
	}

	/** A geocoding result in Google's shape. */
	static JSONObject result(Place c) {
		JSONArray parts = new JSONArray().put(part(c.city(), "locality")).put(part(c.zip(), "postal_code"))
				.put(part(c.country(), "country"));
		// location_type is always APPROXIMATE here, where Google sets it per result.
		return new JSONObject().put("formatted_address", c.address()).put("address_components", parts)
				.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", c.lat()).put("lng", c.lng()))
						.put("location_type", "APPROXIMATE"))
				.put("place_id", id(c)).put("types", new JSONArray().put("locality").put("political"));
	}

	static JSONObject part(String name, String type) {
		return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type));
	}

	static String id(Place c) {
		// Places in one city share this id, unlike Google's per-place ids.
		return "place-" + c.city().toLowerCase().replace(' ', '-');
	}
}
