/*
 * Stand-in for the avt server (http://avt-server.example/avt/avt.php), for runs and tests on
 * this machine only: it takes the one form field that a look-up posts (apt, ssv, ac or tc) and
 * answers plain text lines built from that code's entry in stubs/avt.txt.
 * Start it from the project's folder, as root for port 80: java stubs/avtserver/AvtServer.java
 */
package avtserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AvtServer {

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("avt stand-in on http://127.0.0.1:80/avt/avt.php");
	}

	// loads the data and listens on 127.0.0.1:80 until stopped
	public static HttpServer start() throws IOException {
		List<String[]> entries = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/avt.txt"), UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				entries.add(line.split("\\|"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/avt/avt.php", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			byte[] reply = answer(entries, form).getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	// the reply to a posted form such as "apt=LIRF"
	static String answer(List<String[]> entries, String form) {
		String[] field = form.split("&")[0].split("=", 2);
		String kind = URLDecoder.decode(field[0], UTF_8);
		String code = field.length > 1 ? URLDecoder.decode(field[1], UTF_8).trim().toUpperCase() : "";
		if (code.isEmpty())
			return "no " + kind + " code given\n";
		String[] found = null;
		for (String[] entry : entries) {
			if (!entry[0].equals(kind))
				continue;
			// a tail code is found by its longest registration prefix, the rest by the whole code
			boolean match = kind.equals("tc") ? code.startsWith(entry[1]) : code.equals(entry[1]);
			if (match && (found == null || entry[1].length() > found[1].length()))
				found = entry;
		}
		if (found == null)
			return "unknown " + kind + " code " + code + "\n";
		switch (kind) {
		case "apt":
			return code + " " + found[2] + "\n" + found[3] + ", " + found[4] + "\n"
					+ "lat " + found[5] + " lon " + found[6] + "\n";
		case "ssv":
			return code + " (" + found[2] + ") " + found[3] + ", " + found[4] + "\n";
		case "ac":
			return code + " " + found[2] + " " + found[3] + "\n" + "engines: " + found[4] + "\n";
		default:
			return code + " registered in " + found[2] + "\n";
		}
	}
}
