/*
 * Stand-in for the app's servers, which can't be had here: one small HTTP server on 127.0.0.1 that
 * serves the app's REST service, the questionnaire engine, provider search, GeoNames and Brightcove
 * from what it is sent and from the data files in stubs/standin/data. Starting it sets the system
 * property "askmd.server", the one setting that points every service client at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer
{
	public static final String SETTING = "askmd.server";

	private static HttpServer _server;

	private StandInServer()
	{
	}

	/** Starts the server once, on a free port, and points the app's clients at it; returns the port. */
	public static synchronized int start()
	{
		if (_server == null)
		{
			try
			{
				_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			// Each service handles the path prefix its client sends; a missing one is skipped.
			register("/syrira/", "standin.SyriraService");
			register("/pkc/", "standin.PkcService");
			register("/provider/", "standin.ProviderSearchService");
			register("/searchJSON", "standin.GeoNamesService");
			register("/findNearbyPostalCodesJSON", "standin.GeoNamesService");
			register("/services/", "standin.BrightcoveService");
			register("/images/", "standin.ImageService");
			_server.setExecutor(Executors.newCachedThreadPool());
			_server.start();
		}
		String base = "http://127.0.0.1:" + _server.getAddress().getPort();
		System.setProperty(SETTING, base);
		return _server.getAddress().getPort();
	}

	/** The base URL of the running server, e.g. for URLs the server hands out. */
	public static String baseUrl()
	{
		return System.getProperty(SETTING);
	}

	private static void register(String path, String handlerClass)
	{
		try
		{
			_server.createContext(path, (HttpHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
		}
		catch (ClassNotFoundException e)
		{
			// not written yet
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	//----------------------------------
	// helpers for the services
	//----------------------------------

	/** A data file beside this class: stubs/standin/data/NAME, read from the project folder. */
	public static String data(String name)
	{
		File file = new File(System.getProperty("askmd.server.data", "stubs/standin/data"), name);
		try
		{
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("stand-in data file missing: " + file, e);
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** The query parameters of the request, and those of a form-encoded body. */
	public static Map<String, String> params(HttpExchange exchange, byte[] body)
	{
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded"))
			parse(new String(body, StandardCharsets.UTF_8), params);
		return params;
	}

	private static void parse(String query, Map<String, String> params)
	{
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			try
			{
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.put(key, value);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException
	{
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}
}
