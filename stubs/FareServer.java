/*
 * Stand-in for the fares server, which cannot be reached from here. Run it with plain java:
 *
 *     java stubs/FareServer.java stubs/fares.txt 18080
 *
 * It serves, on 127.0.0.1 at the given port, GET /taxi_app/get_info (the version and the day and
 * night rates) and GET /taxi_app/get_fares (every origin with its destinations), both built from
 * the data file: a "version|N" line, "day|" and "night|" lines of price per km, flag-down rate,
 * waiting minutes and waiting rate, then one "from|destination|distance|day fare|night fare" line
 * for each pair. Lines starting with # are skipped.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FareServer {

	public static void main(String[] args) throws Exception {
		String version = null;
		Map<String, String> rates = new LinkedHashMap<>();
		Map<String, List<String>> destinations = new LinkedHashMap<>();
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("version")) {
				version = f[1];
			} else if (f[0].equals("day") || f[0].equals("night")) {
				rates.put(f[0], "{\"type\":" + quote(f[0]) + ",\"data\":{\"price_per_km\":" + quote(f[1])
						+ ",\"flag_down_rate\":" + quote(f[2]) + ",\"waiting\":{\"waiting_mins\":" + quote(f[3])
						+ ",\"waiting_rate\":" + quote(f[4]) + "}}}");
			} else {
				destinations.computeIfAbsent(f[0], k -> new ArrayList<>()).add("{\"destination\":" + quote(f[1])
						+ ",\"data\":[" + quote(f[2]) + "," + quote(f[3]) + "," + quote(f[4]) + "]}");
			}
		}
		String info = "[{\"version\":" + quote(version) + "}," + rates.get("day") + "," + rates.get("night") + "]";
		List<String> origins = new ArrayList<>();
		destinations.forEach((from, to) -> origins.add("{\"from\":" + quote(from) + ",\"destinations\":["
				+ String.join(",", to) + "]}"));
		String fares = "[" + String.join(",", origins) + "]";

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		serve(server, "/taxi_app/get_info", info);
		serve(server, "/taxi_app/get_fares", fares);
		server.start();
		System.out.println("Fares server stand-in on http://127.0.0.1:" + args[1] + "/taxi_app/");
	}

	static void serve(HttpServer server, String path, String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
