/*
 * Stand-in for the Brightcove media APIs that BrightcoveClient calls (their host can't be had here):
 *   GET  /services/library?command=find_video_by_id&video_id=..&video_fields=..&token=..  the video's
 *        fields (id, name, shortDescription, length in ms, videoStillURL, thumbnailURL, FLVURL), only
 *        those named in video_fields; JSON null for an unknown id; {"error", "code"} on a bad request;
 *   POST /services/post  multipart: a JSON-RPC part ("JSONRPC" or "JSONView") with method
 *        "create_video" and params {video: {name, shortDescription, ...}, token}, and the video file;
 *        stores the video and answers {"result": id, "error": null, "id": null} ({"result": null,
 *        "error": message} when something is missing);
 *   GET  /services/videos/ID.mp4  the uploaded file (every video's FLVURL; seed videos have no file
 *        here, so theirs answers 404).
 * Seed videos (ids the app and the health tips name) come from data/videos.json; stills and
 * thumbnails are placeholder images of Brightcove's sizes under /images/videos/ID/ (ImageService).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class BrightcoveService implements HttpHandler
{
	private static final Map<String, JsonObject> VIDEOS = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	private static final AtomicLong NEXT_ID = new AtomicLong(4200000000001L);

	static
	{
		for (JsonElement video : JsonParser.parseString(StandInServer.data("videos.json")).getAsJsonArray())
			VIDEOS.put(video.getAsJsonObject().get("id").getAsString(), video.getAsJsonObject());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		byte[] body = StandInServer.body(exchange);
		String path = exchange.getRequestURI().getPath();
		String file = path.startsWith("/services/videos/") ? path.substring(17).replace(".mp4", "") : "";
		if (path.equals("/services/library"))
			StandInServer.send(exchange, 200, "application/json", library(StandInServer.params(exchange, body)).toString());
		else if (path.equals("/services/post") && exchange.getRequestMethod().equals("POST"))
			StandInServer.send(exchange, 200, "application/json", post(exchange.getRequestHeaders().getFirst("Content-Type"), body).toString());
		else if (FILES.containsKey(file))
			StandInServer.send(exchange, 200, "video/mp4", FILES.get(file));
		else
			StandInServer.send(exchange, 404, "application/json", error("Not found", 404).toString());
	}

	private static JsonElement library(Map<String, String> params)
	{
		if (!"find_video_by_id".equals(params.get("command")))
			return error("Unsupported command: " + params.get("command"), 101);
		if (params.get("token") == null || params.get("token").isEmpty())
			return error("token is required", 210);
		String id = params.get("video_id");
		JsonObject video = id == null ? null : VIDEOS.get(id);
		if (video == null)
			return JsonNull.INSTANCE;
		JsonObject all = new JsonObject();
		all.addProperty("id", Long.parseLong(id));
		all.add("name", video.get("name"));
		all.add("shortDescription", video.get("shortDescription"));
		all.add("length", video.get("length"));
		all.addProperty("videoStillURL", StandInServer.baseUrl() + "/images/videos/" + id + "/still-480x360.png");
		all.addProperty("thumbnailURL", StandInServer.baseUrl() + "/images/videos/" + id + "/thumbnail-120x90.png");
		all.addProperty("FLVURL", StandInServer.baseUrl() + "/services/videos/" + id + ".mp4");
		if (params.get("video_fields") == null)
			return all;
		JsonObject fields = new JsonObject();
		for (String field : params.get("video_fields").split(","))
			if (all.has(field))
				fields.add(field, all.get(field));
		return fields;
	}

	private static JsonObject post(String contentType, byte[] body)
	{
		Map<String, byte[]> parts = multipart(contentType, body);
		byte[] rpc = parts.containsKey("JSONRPC") ? parts.get("JSONRPC") : parts.get("JSONView");
		JsonObject request = rpc == null ? new JsonObject() : JsonParser.parseString(new String(rpc, StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
		String error = null;
		if (!request.has("method") || !request.get("method").getAsString().equals("create_video"))
			error = "Unsupported method";
		else if (!params.has("token") || !params.has("video"))
			error = "token and video are required";
		else if (!parts.containsKey("filePath"))
			error = "The video file is missing";
		JsonObject response = new JsonObject();
		if (error == null)
		{
			String id = String.valueOf(NEXT_ID.getAndIncrement());
			JsonObject sent = params.getAsJsonObject("video");
			JsonObject video = new JsonObject();
			video.addProperty("id", id);
			video.add("name", sent.get("name"));
			video.add("shortDescription", sent.get("shortDescription"));
			video.addProperty("length", durationMillis(parts.get("filePath")));
			VIDEOS.put(id, video);
			FILES.put(id, parts.get("filePath"));
			response.addProperty("result", Long.parseLong(id));
			response.add("error", JsonNull.INSTANCE);
		}
		else
		{
			response.add("result", JsonNull.INSTANCE);
			response.addProperty("error", error);
		}
		response.add("id", JsonNull.INSTANCE);
		return response;
	}

	private static JsonObject error(String message, int code)
	{
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		error.addProperty("code", code);
		return error;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body)
	{
		Map<String, byte[]> parts = new HashMap<>();
		if (contentType == null || !contentType.contains("boundary="))
			return parts;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		// ISO-8859-1 maps each byte to one char, so the file's bytes survive the split.
		for (String section : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary)))
		{
			int headerEnd = section.indexOf("\r\n\r\n");
			int nameStart = section.indexOf("name=\"");
			if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd)
				continue;
			String name = section.substring(nameStart + 6, section.indexOf('"', nameStart + 6));
			String content = section.substring(headerEnd + 4, section.length() - (section.endsWith("\r\n") ? 2 : 0));
			parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	/** The duration in ms from an MP4 file's movie header box ("mvhd"), 0 when it has none. */
	private static long durationMillis(byte[] file)
	{
		for (int i = 0; i + 36 <= file.length; i++)
		{
			if (file[i] != 'm' || file[i + 1] != 'v' || file[i + 2] != 'h' || file[i + 3] != 'd')
				continue;
			ByteBuffer box = ByteBuffer.wrap(file, i + 4, file.length - i - 4);
			boolean version1 = box.get() == 1;
			box.position(box.position() + 3 + (version1 ? 16 : 8));
			long timescale = box.getInt() & 0xffffffffL;
			long duration = version1 ? box.getLong() : box.getInt() & 0xffffffffL;
			return timescale == 0 ? 0 : duration * 1000 / timescale;
		}
		return 0;
	}
}
