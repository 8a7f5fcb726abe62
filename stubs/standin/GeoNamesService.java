/*
 * Stand-in for the GeoNames web service that GeoNameService calls (its host can't be had here),
 * answering from the places in data/cities.txt:
 *   GET /searchJSON?name_startsWith=..&maxRows=..  places whose name (or postal code) starts with the text,
 *       as {"totalResultsCount", "geonames": [{"toponymName", "name", "adminCode1", "adminName1",
 *       "countryCode", "fcode", "lat", "lng"}]};
 *   GET /findNearbyPostalCodesJSON?lat=..&lng=..&maxRows=..  postal codes nearest the
 *       point first, as {"postalCodes": [{"postalCode", "placeName", "adminCode1", "adminName1",
 *       "countryCode", "lat", "lng", "distance"}]} (distance in km).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoNamesService implements HttpHandler
{
	private static final List<String[]> PLACES = new ArrayList<>();

	static
	{
		for (String line : StandInServer.data("cities.txt").split("\n"))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				PLACES.add(line.trim().split("\\|", -1));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = StandInServer.params(exchange, StandInServer.body(exchange));
		JsonObject response;
		if (exchange.getRequestURI().getPath().equals("/searchJSON"))
			response = search(params.get("name_startsWith"), maxRows(params, 100));
		else
			response = nearbyPostalCodes(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lng")), maxRows(params, 5));
		StandInServer.send(exchange, 200, "application/json;charset=UTF-8", response.toString());
	}

	private static JsonObject search(String prefix, int maxRows)
	{
		prefix = prefix.toLowerCase(Locale.US);
		JsonArray geonames = new JsonArray();
		int total = 0;
		for (String[] place : PLACES)
		{
			// The form looks a device's postal code up here too, so a postal code also finds its place.
			if (!place[0].toLowerCase(Locale.US).startsWith(prefix) && !(place[6].startsWith(prefix) && !prefix.isEmpty()))
				continue;
			total++;
			if (geonames.size() < maxRows)
			{
				JsonObject geoname = placeJson(place);
				geoname.addProperty("toponymName", place[0]);
				geoname.addProperty("name", place[0]);
				geoname.addProperty("fcode", place[3]);
				geonames.add(geoname);
			}
		}
		JsonObject response = new JsonObject();
		response.addProperty("totalResultsCount", total);
		response.add("geonames", geonames);
		return response;
	}

	private static JsonObject nearbyPostalCodes(double lat, double lng, int maxRows)
	{
		List<String[]> places = new ArrayList<>();
		for (String[] place : PLACES)
			if (!place[6].isEmpty())
				places.add(place);
		places.sort(Comparator.comparingDouble(place -> distance(lat, lng, place)));
		JsonArray postalCodes = new JsonArray();
		for (String[] place : places.subList(0, Math.min(maxRows, places.size())))
		{
			JsonObject postalCode = placeJson(place);
			postalCode.addProperty("postalCode", place[6]);
			postalCode.addProperty("placeName", place[0]);
			postalCode.addProperty("distance", String.format(Locale.US, "%.5f", distance(lat, lng, place)));
			postalCodes.add(postalCode);
		}
		JsonObject response = new JsonObject();
		response.add("postalCodes", postalCodes);
		return response;
	}

	private static JsonObject placeJson(String[] place)
	{
		JsonObject json = new JsonObject();
		json.addProperty("adminCode1", place[1]);
		json.addProperty("adminName1", place[2]);
		json.addProperty("countryCode", "US");
		json.addProperty("lat", place[4]);
		json.addProperty("lng", place[5]);
		return json;
	}

	private static int maxRows(Map<String, String> params, int defaultRows)
	{
		return params.containsKey("maxRows") ? Integer.parseInt(params.get("maxRows")) : defaultRows;
	}

	/** Great-circle distance in km from the point to the place. */
	private static double distance(double lat, double lng, String[] place)
	{
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(Double.parseDouble(place[4]));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(Double.parseDouble(place[5]) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
