/*
 * Stand-in for the site's registration server behind gcm_server_register_url, which can't be had
 * here. It takes the app's form POST (reg_id, email), keeps and prints each registration, and
 * answers 1 when reg_id is not empty, else 0. Start it with: java stubs/register_server/RegisterServer.java
 */
package register_server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegisterServer {
	// reg_id -> email of each registration
	public static final Map<String, String> registrations = new ConcurrentHashMap<>();

	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/register", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] key_val = pair.split("=", 2);
				if (key_val.length == 2)
					form.put(URLDecoder.decode(key_val[0], StandardCharsets.UTF_8), URLDecoder.decode(key_val[1], StandardCharsets.UTF_8));
			}
			String reg_id = form.getOrDefault("reg_id", "");
			if (!reg_id.isEmpty()) {
				registrations.put(reg_id, form.getOrDefault("email", ""));
				System.out.println("registered reg_id=" + reg_id + " email=" + form.getOrDefault("email", ""));
			}
			byte[] reply = (reg_id.isEmpty() ? "0" : "1").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start();
		System.out.println("listening on http://localhost:8080/register");
	}
}
