/*
 * Stand-in for the image host behind the URLs the REST service hands out (physician photos,
 * avatars, asset thumbnails under /images/...): answers every such URL with a small generated PNG.
 * A "WxH" in the last path part (e.g. .../60x60.png) sets its size; its colour follows the path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageService implements HttpHandler
{
	private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})[^/]*$");

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Matcher size = SIZE.matcher(path);
		boolean sized = size.find();
		int width = sized ? Math.max(1, Integer.parseInt(size.group(1))) : 60;
		int height = sized ? Math.max(1, Integer.parseInt(size.group(2))) : 60;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(path.hashCode() & 0x7f7f7f | 0x404040));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.WHITE);
		graphics.drawRect(width / 4, height / 4, width / 2, height / 2);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		StandInServer.send(exchange, 200, "image/png", png.toByteArray());
	}
}
