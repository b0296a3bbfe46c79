/*
 * The HTTP side of the stand-in server: upload.php (multipart field "uploadedfile", stored under
 * the base name of its file name), download.php?filename=, the notice list and app version XML
 * the settings tab reads, and the real-time keyword XML.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Http {
	/** One notice of the notice list. */
	public static class Notice {
		final String title, writer, content, date;

		public Notice(String title, String writer, String content, String date) {
			this.title = title;
			this.writer = writer;
			this.content = content;
			this.date = date;
		}
	}

	private final StandInServer server;
	public final List<Notice> notices = new ArrayList<Notice>();
	/** The newest app version code the version check answers. */
	public volatile int appVersion = 1;

	Http(StandInServer server, InetSocketAddress address) throws IOException {
		this.server = server;
		notices.add(new Notice("Welcome", "admin", "Find your friends and chat with them.", "2014-05-01"));
		notices.add(new Notice("Telepathy", "admin", "Register a keyword: whoever registers the same one meets you.", "2014-05-20"));
		notices.add(new Notice("Maintenance", "admin", "The service pauses on Monday from 2 to 4 am.", "2014-06-02"));
		HttpServer http = HttpServer.create(address, 0);
		http.createContext("/upload.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				upload(exchange);
			}
		});
		http.createContext("/download.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				download(exchange);
			}
		});
		http.createContext("/xml/noticeList.cnb", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, noticeXml().getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/xml/appVersion.cnb", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><app><VERSION>" + appVersion
						+ "</VERSION></app>").getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/realtime_search.xml", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, keywordXml().getBytes(StandardCharsets.UTF_8));
			}
		});
		http.start();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String noticeXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
		for (int i = 0; i < notices.size(); i++) {
			Notice n = notices.get(i);
			sb.append("<item><result>true</result><NUM>").append(i + 1).append("</NUM><TITLE>").append(escape(n.title))
					.append("</TITLE><WRITER>").append(escape(n.writer)).append("</WRITER><CONTENT>")
					.append(escape(n.content)).append("</CONTENT><REG_DATE>").append(n.date).append("</REG_DATE></item>");
		}
		return sb.append("</list>").toString();
	}

	/** Items are elements whose name holds "R" (R1, R2, ...), so the root is named without one. */
	private String keywordXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
		List<String[]> ranking;
		synchronized (server.store) {
			ranking = Chats.keywordRanking(server.store);
		}
		for (int i = 0; i < ranking.size(); i++) {
			sb.append("<R").append(i + 1).append("><K>").append(escape(ranking.get(i)[0])).append("</K><S>")
					.append(ranking.get(i)[1]).append("</S><V>").append(ranking.get(i)[2]).append("</V></R")
					.append(i + 1).append(">");
		}
		return sb.append("</list>").toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void upload(HttpExchange exchange) throws IOException {
		byte[] data = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? null : type.replaceAll(".*boundary=", "");
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (boundary == null || headerEnd < 0) {
			answer(exchange, 400, "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String header = new String(data, 0, headerEnd, StandardCharsets.ISO_8859_1);
		String name = header.replaceAll("(?s).*name=\"uploadedfile\";\\s*filename=\"([^\"]*)\".*", "$1");
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		int end = indexOf(data, delimiter, headerEnd + 4);
		if (name.equals(header) || name.isEmpty() || end < 0) {
			answer(exchange, 400, "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] file = java.util.Arrays.copyOfRange(data, headerEnd + 4, end);
		synchronized (server.store) {
			server.store.files.put(name, file);
		}
		server.log("upload.php stored " + name + " (" + file.length + " bytes)");
		answer(exchange, 200, ("OK " + name).getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String name = query == null ? "" : URLDecoder.decode(query.replaceAll(".*filename=([^&]*).*", "$1"), "UTF-8");
		byte[] file;
		synchronized (server.store) {
			file = server.store.files.get(name);
		}
		if (file == null) {
			answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			answer(exchange, 200, file);
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
