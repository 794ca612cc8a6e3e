package lobby;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score lobby server, which can't be had. It speaks the protocol of
 * api.ApiClient: one POST endpoint, /lobby, taking a form body signed with sig = md5 hex of the
 * key=value pairs other than sig, sorted by key and concatenated, plus the secret "radiant". It
 * keeps users, sessions, profiles and scores in memory. Run: java lobby.LobbyServer [port].
 */
public final class LobbyServer
{
	static final String SECRET = "radiant";

	/** One player, known by the device's udid. */
	public static final class User
	{
		public final int id;
		public final String udid;
		public String name = "", model, system, country, language;
		public final List<long[]> scores = new ArrayList<long[]>(); // {mode, value, time ms}

		User(int id, String udid) { this.id = id; this.udid = udid; }

		@Override
		public String toString()
		{
			StringBuilder out = new StringBuilder("user " + id + " udid=" + udid + " name=" + name + " model=" + model
				+ " system=" + system + " country=" + country + " language=" + language);
			for (long[] s : scores)
				out.append("\n  score mode=").append(s[0]).append(" value=").append(s[1]).append(" at=").append(s[2]);
			return out.toString();
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> sessions = new LinkedHashMap<String, User>();
	private HttpServer server;

	/** Listens on 127.0.0.1 at port (0 picks a free one) and returns the port. */
	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/lobby", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The endpoint to give the game as the lobby.url system property. */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/lobby";
	}

	/** A copy of the stored users, in the order they first came. */
	public synchronized List<User> users()
	{
		return new ArrayList<User>(users.values());
	}

	static String sign(Map<String, String> sorted) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet())
			text.append(e.getKey()).append('=').append(e.getValue());
		byte[] hash = MessageDigest.getInstance("MD5").digest(text.append(SECRET).toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		int code;
		String reply = null;
		try (InputStream in = ex.getRequestBody()) {
			TreeMap<String, String> p = new TreeMap<String, String>();
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			String sig = p.remove("sig");
			if (!"POST".equals(ex.getRequestMethod()))
				code = 405;
			else if (sig == null || !sig.equals(sign(p)))
				code = 403;
			else
				synchronized (this) {
					reply = call(p);
					code = reply == null ? 409 : reply.isEmpty() ? 400 : 200;
				}
		} catch (Exception e) {
			code = 400;
		}
		if (code != 200) {
			ex.sendResponseHeaders(code, -1);
		} else {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** The JSON reply, null for a name already taken, or "" for a bad call. */
	private String call(Map<String, String> p)
	{
		String method = p.get("method");
		if ("openSession".equals(method)) {
			String udid = p.get("udid");
			if (udid == null)
				return "";
			User user = users.computeIfAbsent(udid, u -> new User(users.size() + 1, u));
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, user);
			return "{\"session\":" + quote(session) + ",\"user\":" + user.id + ",\"name\":" + quote(user.name)
				+ ",\"model\":" + quote(user.model) + ",\"system\":" + quote(user.system)
				+ ",\"country\":" + quote(user.country) + ",\"language\":" + quote(user.language) + "}";
		}
		User user = sessions.get(p.get("session"));
		if (user == null)
			return "";
		long now = System.currentTimeMillis();
		switch (method) {
			case "updateProfile":
				String name = p.get("name");
				for (User other : users.values())
					if (other != user && name != null && !name.isEmpty() && name.equals(other.name))
						return null;
				if (name != null) user.name = name;
				if (p.containsKey("model")) user.model = p.get("model");
				if (p.containsKey("system")) user.system = p.get("system");
				if (p.containsKey("country")) user.country = p.get("country");
				if (p.containsKey("language")) user.language = p.get("language");
				return "{}";
			case "sendScore":
				user.scores.add(new long[] { Integer.parseInt(p.get("mode")), Integer.parseInt(p.get("value")), now });
				return "{}";
			case "getScores":
				int scope = Integer.parseInt(p.get("scope"));
				long since = scope == 1 ? now - 86400000L : scope == 2 ? now - 7 * 86400000L : scope == 3 ? Long.MIN_VALUE : now;
				int mode = Integer.parseInt(p.getOrDefault("mode", "0"));
				int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
				// Each user's best score of the mode within the scope, best first.
				List<Object[]> best = new ArrayList<Object[]>();
				for (User u : users.values()) {
					long[] top = null;
					for (long[] s : u.scores)
						if (s[0] == mode && s[2] >= since && (top == null || s[1] > top[1]))
							top = s;
					if (top != null)
						best.add(new Object[] { u, top });
				}
				best.sort((a, b) -> Long.compare(((long[])b[1])[1], ((long[])a[1])[1]));
				StringBuilder out = new StringBuilder("[");
				for (int i = 0; i < best.size() && i < limit; i++) {
					User u = (User)best.get(i)[0];
					long[] s = (long[])best.get(i)[1];
					out.append(i > 0 ? "," : "").append("{\"rank\":").append(i).append(",\"age\":").append((now - s[2]) / 1000)
						.append(",\"value\":").append(s[1]).append(",\"user\":").append(quote(u.name))
						.append(",\"country\":").append(quote(u.country)).append('}');
				}
				return out.append(']').toString();
			default:
				return "";
		}
	}

	private static String quote(String s)
	{
		if (s == null)
			return "null";
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < ' ')
				out.append(String.format("\\u%04x", (int)c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	public static void main(String[] args) throws IOException
	{
		LobbyServer lobby = new LobbyServer();
		lobby.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Lobby stand-in at " + lobby.url() + "; the game takes it from the lobby.url system property");
	}
}
