/*
 * Stand-in for the studio's news server, which can't be reached from here: a small HTTP server that serves the
 * files of a folder by the last segment of the requested path, 404 for one it lacks. The app reaches it with
 * NEWS_URL unchanged through the JVM's proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=its port.
 * On its own: java -cp target/classes news.NewsServer FOLDER PORT
 */
package news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsServer
{
	public static HttpServer start(final Path folder, int nPort) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				String strPath = exchange.getRequestURI().getPath();
				Path file = folder.resolve(strPath.substring(strPath.lastIndexOf('/') + 1));
				if (!Files.isRegularFile(file))
				{
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}
