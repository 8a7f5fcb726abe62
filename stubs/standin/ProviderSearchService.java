/*
 * Stand-in for the provider search service that ProviderSearchClient calls (its host can't be had
 * here): GET /provider/specialty?size=N with HTTP Basic authorization answers the first N
 * specialties of data/specialties.json as {"items": [{"id", "name", "augmentation": [{"data":
 * {"popular"}}]}], "total"}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class ProviderSearchService implements HttpHandler
{
	private static final JsonArray SPECIALTIES = JsonParser.parseString(StandInServer.data("specialties.json")).getAsJsonArray();

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = StandInServer.params(exchange, StandInServer.body(exchange));
		if (!exchange.getRequestURI().getPath().equals("/provider/specialty"))
		{
			StandInServer.send(exchange, 404, "application/json", "{\"message\":\"Not found\"}");
			return;
		}
		if (!authorized(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			StandInServer.send(exchange, 401, "application/json", "{\"message\":\"Unauthorized\"}");
			return;
		}
		int size = params.containsKey("size") ? Integer.parseInt(params.get("size")) : 20;
		JsonArray items = new JsonArray();
		for (JsonElement element : SPECIALTIES)
		{
			if (items.size() == size)
				break;
			JsonObject specialty = element.getAsJsonObject();
			JsonObject data = new JsonObject();
			data.add("popular", specialty.get("popular"));
			JsonObject augmentation = new JsonObject();
			augmentation.add("data", data);
			JsonArray augmentations = new JsonArray();
			augmentations.add(augmentation);
			JsonObject item = new JsonObject();
			item.add("id", specialty.get("id"));
			item.add("name", specialty.get("name"));
			item.add("augmentation", augmentations);
			items.add(item);
		}
		JsonObject response = new JsonObject();
		response.add("items", items);
		response.addProperty("total", SPECIALTIES.size());
		StandInServer.send(exchange, 200, "application/json", response.toString());
	}

	/** HTTP Basic credentials of the service user. */
	private static boolean authorized(String header)
	{
		if (header == null || !header.startsWith("Basic "))
			return false;
		// Only the user name before the colon is checked here, and any password is accepted,
		// whereas a service using HTTP Basic authorization checks the password as well.
		String credentials = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return credentials.startsWith("service-user:");
	}
}
