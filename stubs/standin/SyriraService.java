/*
 * Stand-in for the app's REST service (SyriraClient's paths under /syrira/), which can't be had
 * here: accounts with passwords and bearer tokens, the account profile and the app profile,
 * medical info, secondary profiles, saved doctors, consultation documents and their assets,
 * sharing and e-mail, plus searches (physicians, hospitals, insurance, conditions, specialties
 * per topic, health tips, configuration) computed from the files in stubs/standin/data.
 *
 * Answers: {"type":"success","response":...}; a data error {"type":"error","errorCode":n,
 * "response":"message"} with status 200; anything else an HTTP error status with
 * {"error":code,"error_description":"message"}. The profile endpoints answer with the profile's
 * fields at the top level.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SyriraService implements HttpHandler
{
	static final int TOKEN_SECONDS = 3600;
	static final int MAX_IMAGE_BYTES = 2 * 1024 * 1024;
	static final double SEARCH_MILES = 50;
	static final String[] SIZES = {"60x60", "120x120", "240x240", "290x290", "298x248", "300x300"};

	// state shared by every test in the JVM
	static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
	static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
	static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
	static final Map<String, JsonObject> ASSETS = new ConcurrentHashMap<>();
	static final AtomicInteger IDS = new AtomicInteger(1000);

	static final class Account
	{
		String id;
		String email;
		String password;
		int passwordResets;
		JsonObject profile = new JsonObject();
		JsonObject askmd;
		JsonObject medical = new JsonObject();
		final Map<String, JsonObject> profiles = new LinkedHashMap<>();
		final List<JsonObject> doctors = new ArrayList<>();
		final Map<String, List<JsonObject>> profileDoctors = new LinkedHashMap<>();
		final Map<String, JsonObject> documents = new LinkedHashMap<>();
		final Map<String, List<String>> consultAssets = new LinkedHashMap<>();
		final List<JsonObject> shares = new ArrayList<>();
		final List<JsonObject> emails = new ArrayList<>();
	}

	static final class Token
	{
		final String accountId;
		final long expires;

		Token(String accountId, long expires)
		{
			this.accountId = accountId;
			this.expires = expires;
		}
	}

	/** An answer other than success: an HTTP status with an error code and message. */
	static final class Failure extends Exception
	{
		final int status;
		final String code;

		Failure(int status, String code, String message)
		{
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			byte[] body = StandInServer.body(exchange);
			Map<String, String> params = StandInServer.params(exchange, body);
			String text = new String(body, StandardCharsets.UTF_8).trim();
			JsonObject json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
			String path = exchange.getRequestURI().getPath().substring("/syrira/".length());
			List<String> p = new ArrayList<>(Arrays.asList(path.split("/")));
			p.add("");
			p.add("");
			JsonObject answer;
			synchronized (ACCOUNTS)
			{
				answer = route(exchange.getRequestMethod(), p, params, json, exchange.getRequestHeaders().getFirst("Authorization"));
			}
			StandInServer.send(exchange, 200, "application/json", answer.toString());
		}
		catch (Failure f)
		{
			JsonObject error = new JsonObject();
			error.addProperty("error", f.code);
			error.addProperty("error_description", f.getMessage());
			StandInServer.send(exchange, f.status, "application/json", error.toString());
		}
		catch (RuntimeException e)
		{
			JsonObject error = new JsonObject();
			error.addProperty("error", "server_error");
			error.addProperty("error_description", String.valueOf(e));
			StandInServer.send(exchange, 500, "application/json", error.toString());
		}
	}

	private JsonObject route(String method, List<String> p, Map<String, String> params, JsonObject json, String authorization) throws Failure
	{
		String first = p.get(0);
		if (first.equals("auth"))
			return auth(method + " " + p.get(1), json);
		if (first.equals("accounts"))
			return account(method, authorize(authorization, p.get(1)), p.subList(2, p.size()), params, json);
		if (first.equals("assets") && method.equals("POST"))
			return addAsset(authorize(authorization, null), p.get(1), json);
		if (!method.equals("GET"))
			throw new Failure(405, "method_not_allowed", method + " is not served here.");
		if (first.equals("config"))
			return success(data("askmd-config.json"));
		if (first.equals("conditions"))
			return success(conditions(params.get("query")));
		if (first.equals("insurance") && p.get(1).equals("carriers"))
			return success(insurance(p.get(2)));
		if (first.equals("topics") && p.get(2).equals("specialties"))
			return success(specialtiesForTopic(p.get(1)));
		if (first.equals("hospitals"))
			return success(nearestHospital(params));
		if (first.equals("physicians"))
			return success(physicians(params));
		throw new Failure(404, "not_found", "No such resource: /syrira/" + String.join("/", p).replaceAll("/+$", ""));
	}

	//----------------------------------
	// accounts and tokens
	//----------------------------------

	private JsonObject auth(String request, JsonObject json) throws Failure
	{
		String email = lower(str(json, "email", str(json, "username", "")));
		Account account = accountByEmail(email);
		switch (request)
		{
			case "POST register":
				String password = str(json, "password", "");
				if (email.isEmpty() || password.isEmpty())
					throw new Failure(400, "invalid_request", "An e-mail address and a password are required.");
				// 400: the sign-up screen shows the server's message for a 400 answer.
				if (account != null)
					throw new Failure(400, "account_exists", "An account already exists for this e-mail address.");
				account = new Account();
				account.id = "acct-" + IDS.incrementAndGet();
				account.email = email;
				account.password = password;
				for (String key : new String[]{"firstName", "lastName", "postalCode"})
					account.profile.addProperty(key, str(json, key, ""));
				account.profile.addProperty("email", email);
				ACCOUNTS.put(account.id, account);
				return token(account.id);
			case "POST token":
				if ("refresh_token".equals(str(json, "grant_type", "")))
				{
					String accountId = REFRESH_TOKENS.remove(str(json, "refresh_token", ""));
					if (accountId == null || !ACCOUNTS.containsKey(accountId))
						throw new Failure(400, "invalid_grant", "The refresh token is not valid.");
					return token(accountId);
				}
				if (account == null || !account.password.equals(str(json, "password", "")))
					throw new Failure(400, "invalid_grant", "Supplied credentials are not valid");
				return token(account.id);
			case "POST password-reset":
				if (account == null)
					throw new Failure(404, "not_found", "No account exists for this e-mail address.");
				// No e-mail is sent here. The reset is only counted in passwordResets, although
				// the answer says an e-mail has been sent.
				account.passwordResets++;
				return success(new JsonPrimitive("A password reset e-mail has been sent to " + account.email + "."));
			default:
				throw new Failure(404, "not_found", "No such auth request: " + request);
		}
	}

	private JsonObject token(String accountId)
	{
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		TOKENS.put(access, new Token(accountId, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
		REFRESH_TOKENS.put(refresh, accountId);
		JsonObject token = new JsonObject();
		token.addProperty("access_token", access);
		token.addProperty("refresh_token", refresh);
		token.addProperty("token_type", "bearer");
		token.addProperty("expires_in", TOKEN_SECONDS);
		token.addProperty("account_id", accountId);
		return token;
	}

	/** The account the bearer token stands for; with an account id, the token must be for it. */
	private Account authorize(String authorization, String accountId) throws Failure
	{
		Token token = authorization == null || !authorization.startsWith("Bearer ") ? null : TOKENS.get(authorization.substring(7).trim());
		if (token == null || token.expires < System.currentTimeMillis())
			throw new Failure(401, "invalid_token", "The access token is missing or has expired.");
		if (accountId != null && !accountId.equals(token.accountId))
			throw new Failure(403, "forbidden", "The access token is not valid for this account.");
		return ACCOUNTS.get(token.accountId);
	}

	private static Account accountByEmail(String email)
	{
		for (Account account : ACCOUNTS.values())
			if (account.email.equals(email))
				return account;
		return null;
	}

	//----------------------------------
	// one account's data
	//----------------------------------

	private JsonObject account(String method, Account account, List<String> p, Map<String, String> params, JsonObject json) throws Failure
	{
		String what = p.get(0);
		String id = p.get(1);
		String request = method + " " + what + (id.isEmpty() ? "" : "/*") + (p.get(2).isEmpty() ? "" : "/" + p.get(2));
		switch (request)
		{
			case "GET profile":
				return profile(account);
			case "PUT profile":
				String email = lower(str(json, "email", account.email));
				if (!email.equals(account.email) && accountByEmail(email) != null)
					throw new Failure(409, "account_exists", "An account already exists for this e-mail address.");
				for (Map.Entry<String, JsonElement> field : json.entrySet())
					account.profile.add(field.getKey(), field.getValue());
				account.email = email;
				account.profile.addProperty("email", email);
				return profile(account);
			case "PUT password":
				if (!account.password.equals(str(json, "oldPassword", "")))
					throw new Failure(400, "invalid_grant", "Supplied credentials are not valid");
				if (str(json, "newPassword", "").isEmpty())
					throw new Failure(400, "invalid_request", "A new password is required.");
				account.password = str(json, "newPassword", "");
				return success(new JsonPrimitive("Password changed."));
			case "GET user":
				JsonObject user = new JsonObject();
				user.addProperty("id", account.id);
				user.addProperty("email", account.email);
				user.add("image", account.profile.get("image"));
				return success(user);
			case "POST askmd":
				if (account.askmd != null)
				{
					JsonObject exists = success(new JsonPrimitive("Profile has already been created."));
					exists.addProperty("type", "error");
					exists.addProperty("errorCode", 1);
					return exists;
				}
				account.askmd = new JsonObject();
				account.askmd.addProperty("hasAcceptedTermsAndConditions", bool(json, "hasAcceptedTermsAndConditions"));
				return success(account.askmd);
			case "PUT askmd":
				if (account.askmd == null)
					throw new Failure(404, "not_found", "The AskMD profile has not been created.");
				account.askmd.addProperty("hasAcceptedTermsAndConditions", bool(json, "hasAcceptedTermsAndConditions"));
				return success(account.askmd);
			case "GET medical":
				return success(account.medical);
			case "PUT medical":
				for (Map.Entry<String, JsonElement> field : json.entrySet())
					account.medical.add(field.getKey(), field.getValue());
				return success(account.medical);
			case "GET profiles":
				return success(list(account.profiles.values()));
			case "POST profiles":
				if (str(json, "name", "").isEmpty())
					throw new Failure(400, "invalid_request", "A profile needs a name.");
				json.addProperty("id", "prof-" + IDS.incrementAndGet());
				account.profiles.put(str(json, "id", ""), json);
				return success(list(Arrays.asList(json)));
			case "PUT profiles/*":
				secondary(account, id);
				json.addProperty("id", id);
				account.profiles.put(id, json);
				return success(list(Arrays.asList(json)));
			case "DELETE profiles/*":
				secondary(account, id);
				account.profiles.remove(id);
				account.profileDoctors.remove(id);
				return success(new JsonPrimitive("Profile deleted."));
			case "GET doctors":
			case "POST doctors":
			case "DELETE doctors":
				return success(doctors(method, account.doctors, params, json));
			case "GET profiles/*/doctors":
			case "POST profiles/*/doctors":
			case "DELETE profiles/*/doctors":
				secondary(account, id);
				if (!account.profileDoctors.containsKey(id))
					account.profileDoctors.put(id, new ArrayList<JsonObject>());
				return success(doctors(method, account.profileDoctors.get(id), params, json));
			case "GET consults":
				JsonArray consults = new JsonArray();
				for (Map.Entry<String, JsonObject> document : account.documents.entrySet())
					if ("UserDoc".equals(str(document.getValue(), "type", "")) && document.getValue().get("content").isJsonObject())
					{
						JsonObject consult = document.getValue().get("content").getAsJsonObject().deepCopy();
						consult.addProperty("id", document.getKey());
						consults.add(consult);
					}
				return success(consults);
			case "DELETE consults/*":
				JsonObject summary = document(account, id).get("content").getAsJsonObject();
				for (String key : new String[]{"sessionDocID", "poptListDocID", "fndListDocID", "userDocPrivateID"})
					account.documents.remove(str(summary, key, ""));
				account.documents.remove(id);
				for (String assetId : account.consultAssets.containsKey(id) ? account.consultAssets.remove(id) : new ArrayList<String>())
					ASSETS.remove(assetId);
				return success(new JsonPrimitive("Consultation deleted."));
			case "POST documents":
				if (str(json, "type", "").isEmpty() || !json.has("content"))
					throw new Failure(400, "invalid_request", "A document needs a type and content.");
				String documentId = "doc-" + IDS.incrementAndGet();
				account.documents.put(documentId, json);
				JsonObject created = new JsonObject();
				created.addProperty("id", documentId);
				return success(created);
			case "GET documents/*":
				return success(document(account, id));
			case "PUT documents/*":
				document(account, id).add("content", json.get("content"));
				return success(document(account, id));
			case "DELETE documents/*":
				document(account, id);
				account.documents.remove(id);
				return success(new JsonPrimitive("Document deleted."));
			case "POST documents/*/share":
			case "POST documents/*/email":
				document(account, id);
				if (p.get(2).equals("email") && !str(json, "email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
					throw new Failure(400, "invalid_request", "Please enter a valid e-mail address.");
				json.addProperty("documentId", id);
				(p.get(2).equals("email") ? account.emails : account.shares).add(json);
				return success(new JsonPrimitive(p.get(2).equals("email") ? "Consultation e-mailed to " + str(json, "email", "") + "." : "Consultation shared."));
			case "GET documents/*/assets":
				document(account, id);
				JsonArray assets = new JsonArray();
				for (String assetId : account.consultAssets.containsKey(id) ? account.consultAssets.get(id) : new ArrayList<String>())
					assets.add(ASSETS.get(assetId));
				return success(assets);
			case "POST documents/*/assets":
				document(account, id);
				String assetId = str(json, "uri", "").replace("/asset/", "");
				JsonObject asset = ASSETS.get(assetId);
				if (asset == null || !account.id.equals(str(asset, "accountId", "")))
					throw new Failure(404, "not_found", "No such asset: " + str(json, "uri", ""));
				if (!account.consultAssets.containsKey(id))
					account.consultAssets.put(id, new ArrayList<String>());
				account.consultAssets.get(id).add(assetId);
				return success(asset);
			case "GET healthtips":
				return success(healthTips(account, null));
			case "GET healthtips/*":
				JsonArray tips = healthTips(account, id);
				if (tips.size() == 0)
					throw new Failure(404, "not_found", "No such health tip: " + id);
				return success(tips.get(0));
			default:
				if (request.startsWith("DELETE documents/*/assets"))
				{
					List<String> attached = account.consultAssets.get(id);
					if (attached == null || !attached.remove(p.get(3)))
						throw new Failure(404, "not_found", "No such asset on this consultation: " + p.get(3));
					ASSETS.remove(p.get(3));
					return success(new JsonPrimitive("Asset deleted."));
				}
				throw new Failure(404, "not_found", "No such account resource: " + request);
		}
	}

	private static JsonObject profile(Account account)
	{
		JsonObject profile = account.profile.deepCopy();
		profile.addProperty("type", "success");
		profile.addProperty("id", account.id);
		return profile;
	}

	private static JsonObject secondary(Account account, String id) throws Failure
	{
		JsonObject profile = account.profiles.get(id);
		if (profile == null)
			throw new Failure(404, "not_found", "No such profile: " + id);
		return profile;
	}

	private static JsonObject document(Account account, String id) throws Failure
	{
		JsonObject document = account.documents.get(id);
		if (document == null)
			throw new Failure(404, "not_found", "No such document: " + id);
		return document;
	}

	/** Lists, adds (json is the physician) or removes (query "ids", comma separated) saved doctors. */
	private static JsonArray doctors(String method, List<JsonObject> doctors, Map<String, String> params, JsonObject json) throws Failure
	{
		if (method.equals("POST"))
		{
			if (str(json, "physicianID", "").isEmpty())
				throw new Failure(400, "invalid_request", "A doctor needs a physicianID.");
			removeDoctors(doctors, Arrays.asList(str(json, "physicianID", "")));
			doctors.add(json);
		}
		else if (method.equals("DELETE"))
			removeDoctors(doctors, Arrays.asList(params.containsKey("ids") ? params.get("ids").split(",") : new String[0]));
		return list(doctors);
	}

	private static void removeDoctors(List<JsonObject> doctors, List<String> ids)
	{
		for (Iterator<JsonObject> i = doctors.iterator(); i.hasNext(); )
			if (ids.contains(str(i.next(), "physicianID", "")))
				i.remove();
	}

	/** An uploaded image (base64 in "image") or a video known by its Brightcove id. */
	private JsonObject addAsset(Account account, String kind, JsonObject json) throws Failure
	{
		JsonObject asset = new JsonObject();
		String id = "a" + IDS.incrementAndGet();
		if (kind.equals("images"))
		{
			byte[] image;
			try
			{
				image = Base64.getDecoder().decode(str(json, "image", ""));
			}
			catch (IllegalArgumentException e)
			{
				throw new Failure(400, "invalid_request", "The image is not valid base64.");
			}
			if (image.length == 0)
				throw new Failure(400, "invalid_request", "No image was sent.");
			if (image.length > MAX_IMAGE_BYTES)
				throw new Failure(413, "too_large", "Maximum upload size exceeded (" + image.length + " bytes).");
			asset.addProperty("type", "image");
			asset.addProperty("size", image.length);
		}
		else if (kind.equals("videos"))
		{
			if (str(json, "brightcoveId", "").isEmpty())
				throw new Failure(400, "invalid_request", "A video needs a brightcoveId.");
			asset.addProperty("type", "video");
			asset.addProperty("brightcoveId", str(json, "brightcoveId", ""));
		}
		else
			throw new Failure(404, "not_found", "No such asset kind: " + kind);
		asset.addProperty("uri", "/asset/" + id);
		asset.addProperty("accountId", account.id);
		asset.add("locations", locations("assets/" + id));
		ASSETS.put(id, asset);
		return success(asset);
	}

	/** Image locations without scheme, as the app expects them (it prefixes "https:"). */
	static JsonObject locations(String path)
	{
		String host = StandInServer.baseUrl() == null ? "//127.0.0.1" : StandInServer.baseUrl().replaceFirst("^[a-z]+:", "");
		JsonObject locations = new JsonObject();
		for (String size : SIZES)
			locations.addProperty(size, host + "/images/" + path + "/" + size + ".png");
		return locations;
	}

	private static JsonArray healthTips(Account account, String id)
	{
		String gender = lower(str(account.profile, "gender", ""));
		JsonArray tips = new JsonArray();
		for (JsonElement tip : data("health-tips.json").getAsJsonArray())
		{
			String tipGender = str(tip.getAsJsonObject(), "gender", "");
			if ((id == null || id.equals(str(tip.getAsJsonObject(), "id", ""))) && (tipGender.isEmpty() || gender.isEmpty() || gender.startsWith(tipGender.substring(0, 1))))
				tips.add(tip);
		}
		return tips;
	}

	//----------------------------------
	// searches
	//----------------------------------

	private static JsonArray conditions(String query)
	{
		JsonArray conditions = new JsonArray();
		for (JsonElement condition : data("conditions.json").getAsJsonArray())
			if (query == null || lower(str(condition.getAsJsonObject(), "fulltitle", "")).contains(lower(query)))
				conditions.add(condition);
		return conditions;
	}

	private static JsonArray insurance(String carrierId) throws Failure
	{
		JsonArray answer = new JsonArray();
		for (JsonElement carrier : data("insurance.json").getAsJsonArray())
		{
			JsonObject object = carrier.getAsJsonObject();
			if (carrierId.isEmpty())
			{
				JsonObject plain = object.deepCopy();
				plain.remove("plans");
				answer.add(plain);
			}
			else if (carrierId.equals(str(object, "id", "")))
				return object.getAsJsonArray("plans");
		}
		if (!carrierId.isEmpty())
			throw new Failure(404, "not_found", "No such insurance carrier: " + carrierId);
		return answer;
	}

	private static JsonArray specialtiesForTopic(String topicId)
	{
		JsonArray answer = new JsonArray();
		JsonElement names = data("topic-specialties.json").getAsJsonObject().get(topicId);
		if (names != null)
			for (JsonElement name : names.getAsJsonArray())
			{
				JsonObject specialty = new JsonObject();
				specialty.addProperty("id", lower(name.getAsString()).replaceAll("[^a-z]+", "-"));
				specialty.add("name", name);
				answer.add(specialty);
			}
		return answer;
	}

	private static JsonObject nearestHospital(Map<String, String> params) throws Failure
	{
		double latitude = number(params, "latitude");
		double longitude = number(params, "longitude");
		JsonObject nearest = null;
		double nearestMiles = SEARCH_MILES;
		for (JsonElement hospital : data("hospitals.json").getAsJsonArray())
		{
			JsonObject object = hospital.getAsJsonObject();
			double miles = miles(latitude, longitude, object.get("lat").getAsDouble(), object.get("lng").getAsDouble());
			if (miles <= nearestMiles)
			{
				nearest = object.deepCopy();
				nearest.addProperty("distance", miles);
				nearestMiles = miles;
			}
		}
		if (nearest == null)
			throw new Failure(404, "not_found", "No hospital was found within " + (int) SEARCH_MILES + " miles.");
		return nearest;
	}

	/**
	 * Physicians within the search radius of latitude/longitude, nearest first, kept by the
	 * filters the request names: query (name or clinic), specialties ("|" separated names; without
	 * them the topic's specialties, from topicId), sponsor and planId.
	 */
	private static JsonArray physicians(Map<String, String> params) throws Failure
	{
		double latitude = number(params, "latitude");
		double longitude = number(params, "longitude");
		String query = lower(params.containsKey("query") ? params.get("query") : "");
		List<String> specialties = new ArrayList<>();
		for (String name : (params.containsKey("specialties") ? params.get("specialties") : "").split("\\|"))
			if (!name.trim().isEmpty())
				specialties.add(lower(name.trim()));
		if (specialties.isEmpty() && params.containsKey("topicId"))
			for (JsonElement specialty : specialtiesForTopic(params.get("topicId")))
				specialties.add(lower(str(specialty.getAsJsonObject(), "name", "")));
		Map<String, JsonObject> plans = new LinkedHashMap<>();
		for (JsonElement carrier : data("insurance.json").getAsJsonArray())
			for (JsonElement plan : carrier.getAsJsonObject().getAsJsonArray("plans"))
			{
				JsonObject planAndCarrier = new JsonObject();
				planAndCarrier.add("planId", plan.getAsJsonObject().get("id"));
				planAndCarrier.add("planName", plan.getAsJsonObject().get("name"));
				planAndCarrier.add("carrierId", carrier.getAsJsonObject().get("id"));
				planAndCarrier.add("carrierName", carrier.getAsJsonObject().get("name"));
				plans.put(str(plan.getAsJsonObject(), "id", ""), planAndCarrier);
			}
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : data("physicians.json").getAsJsonArray())
		{
			JsonObject physician = element.getAsJsonObject().deepCopy();
			JsonObject office = physician.getAsJsonObject("office");
			double miles = miles(latitude, longitude, office.get("latitude").getAsDouble(), office.get("longitude").getAsDouble());
			String name = lower(str(physician, "firstName", "") + " " + str(physician, "lastName", "") + " " + str(physician, "clinic", ""));
			List<String> planIds = new ArrayList<>();
			JsonArray accepted = new JsonArray();
			for (JsonElement planId : physician.getAsJsonArray("insurancePlans"))
			{
				planIds.add(planId.getAsString());
				accepted.add(plans.get(planId.getAsString()));
			}
			if (miles > SEARCH_MILES
					|| !name.contains(query)
					|| (!specialties.isEmpty() && !specialties.contains(lower(str(physician, "specialty", ""))))
					|| (params.containsKey("sponsor") && !physician.getAsJsonArray("sponsors").contains(new JsonPrimitive(params.get("sponsor"))))
					|| (params.containsKey("planId") && !planIds.contains(params.get("planId"))))
				continue;
			physician.add("insurancePlans", accepted);
			physician.addProperty("distance", miles);
			found.add(physician);
		}
		found.sort(Comparator.comparingDouble(physician -> physician.get("distance").getAsDouble()));
		return list(found);
	}

	//----------------------------------
	// helpers
	//----------------------------------

	static JsonObject success(JsonElement response)
	{
		JsonObject answer = new JsonObject();
		answer.addProperty("type", "success");
		answer.add("response", response);
		return answer;
	}

	static JsonElement data(String name)
	{
		return JsonParser.parseString(StandInServer.data(name));
	}

	static JsonArray list(Iterable<JsonObject> objects)
	{
		JsonArray array = new JsonArray();
		for (JsonObject object : objects)
			array.add(object);
		return array;
	}

	static String str(JsonObject object, String key, String fallback)
	{
		JsonElement value = object.get(key);
		return value == null || !value.isJsonPrimitive() ? fallback : value.getAsString();
	}

	static boolean bool(JsonObject object, String key)
	{
		return Boolean.parseBoolean(str(object, key, "false"));
	}

	static String lower(String text)
	{
		return text.toLowerCase(Locale.US);
	}

	static double number(Map<String, String> params, String key) throws Failure
	{
		try
		{
			return Double.parseDouble(params.get(key));
		}
		catch (NullPointerException | NumberFormatException e)
		{
			throw new Failure(400, "invalid_request", "The request needs a numeric " + key + ".");
		}
	}

	/** Great-circle distance in miles. */
	static double miles(double latitude1, double longitude1, double latitude2, double longitude2)
	{
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.pow(Math.sin(dLatitude / 2), 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
