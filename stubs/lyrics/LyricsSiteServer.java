package lyrics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the lyrics site LyricsTask reads (its search API and its song pages), on
 * 127.0.0.1. It knows only the songs it is given (add, or main's folder of "Artist - Title.txt"
 * files) and answers GET /search?q=<artist>+<title> with a JSON hit whose "url" is its own
 * /songs/<n> page, which holds the lyrics in a Lyrics__Container div followed by a
 * Lyrics__Footer div. A song it doesn't know gives a search answer without hits. Point the app's
 * pref "lyrics_site" at http://127.0.0.1:<port>/ to use it.
 */
public class LyricsSiteServer {
	private final HttpServer server;
	private final List<String[]> songs = new ArrayList<>();

	public LyricsSiteServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized void add(String artist, String title, String lyrics) {
		songs.add(new String[] { artist, title, lyrics });
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = null;
		String type = "text/html; charset=utf-8";
		if (path.equals("/search")) {
			String q = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String part : query == null ? new String[0] : query.split("&")) {
				if (part.startsWith("q=")) {
					q = URLDecoder.decode(part.substring(2), "UTF-8");
				}
			}
			StringBuilder hits = new StringBuilder();
			for (int i = 0; i < songs.size(); i++) {
				if (q.equalsIgnoreCase(songs.get(i)[0] + " " + songs.get(i)[1])) {
					hits.append("{\"result\":{\"title\":\"").append(json(songs.get(i)[1])).append("\",\"url\":\"http://127.0.0.1:")
							.append(getPort()).append("/songs/").append(i).append("\"}}");
					break;
				}
			}
			body = "{\"response\":{\"hits\":[" + hits + "]}}";
			type = "application/json";
		} else if (path.startsWith("/songs/")) {
			try {
				String[] song = songs.get(Integer.parseInt(path.substring("/songs/".length())));
				body = "<html><body><h1>" + html(song[1]) + "</h1><div class=\"Lyrics__Container-sc-1\" data-lyrics-container=\"true\">"
						+ html(song[2]).replace("\n", "<br/>") + "</div><div class=\"Lyrics__Footer-sc-1\"></div></body></html>";
			} catch (RuntimeException e) {
				body = null;
			}
		}
		byte[] bytes = body == null ? "Not found".getBytes(StandardCharsets.UTF_8) : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** java lyrics.LyricsSiteServer PORT FOLDER: serves each "Artist - Title.txt" of FOLDER. */
	public static void main(String[] args) throws IOException {
		LyricsSiteServer server = new LyricsSiteServer(Integer.parseInt(args[0]));
		File[] files = new File(args[1]).listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			if (name.endsWith(".txt") && name.contains(" - ")) {
				name = name.substring(0, name.length() - 4);
				server.add(name.substring(0, name.indexOf(" - ")), name.substring(name.indexOf(" - ") + 3),
						new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}
		System.out.println("Lyrics stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
