/*
 * Stand-in for the provider's middleware (stubs/), which can't be had: a small HTTP server on
 * 127.0.0.1:80 that answers the three URLs tv4duk calls, computing each answer from the request and
 * from its own data, stubs/channels.tsv and stubs/epg.tsv. Tests and the start command start and
 * stop it themselves.
 */
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderStandIn {

	/** Devices that authorised: MAC to serial number. */
	public static final Map<String, String> devices = new ConcurrentHashMap<>();

	private static HttpServer server;

	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/smarttube/master/spine/services/ncdxml/ServiceAccount/authorize", ex -> {
			Map<String, String> q = query(ex);
			devices.put(String.valueOf(q.get("mac")), String.valueOf(q.get("sn")));
			reply(ex, "OK");
		});
		server.createContext("/CacheClient/ncdxml/ChannelPackage/list_channels", ex -> {
			StringBuilder xml = new StringBuilder("<channels>");
			for (String[] c : rows("channels.tsv", query(ex).get("channelPackageId"))) {
				xml.append("<channel><num>").append(c[1]).append("</num><bcid>").append(c[2])
						.append("</bcid><bcname>").append(escape(c[3])).append("</bcname><url>")
						.append(escape(c[4])).append("</url></channel>");
			}
			reply(ex, document(xml.append("</channels>")));
		});
		server.createContext("/CacheClient/ncdxml/EPG/get_by_Chnnl", ex -> {
			Map<String, String> q = query(ex);
			long day = LocalDate.parse(q.get("day"), DateTimeFormatter.ofPattern("MM/dd/yyyy"))
					.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			StringBuilder xml = new StringBuilder("<programs>");
			for (String[] p : rows("epg.tsv", q.get("channelId"))) {
				xml.append("<program><sdate>").append(day + seconds(p[1])).append("</sdate><fdate>")
						.append(day + seconds(p[2])).append("</fdate><name>").append(escape(p[3]))
						.append("</name><desc>").append(escape(p[4])).append("</desc></program>");
			}
			reply(ex, document(xml.append("</programs>")));
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	/** The data file's rows whose first column is key. */
	private static List<String[]> rows(String file, String key) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs", file), StandardCharsets.UTF_8)) {
			String[] cols = line.split("\t");
			if (!line.startsWith("#") && cols[0].equals(key))
				rows.add(cols);
		}
		return rows;
	}

	/** "HH:mm" as seconds from the start of the day. */
	private static long seconds(String time) {
		String[] hm = time.split(":");
		return Long.parseLong(hm[0]) * 3600 + Long.parseLong(hm[1]) * 60;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String document(CharSequence body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + body + "</response>\n";
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
