/*
 * Stand-in for the app's web backend (DRYVSERVER .../andro01, GCMSERVER .../im and the board),
 * which is not part of this repository: the same calls, answered in the forms the app reads,
 * with the data kept in memory. It listens on 127.0.0.1 port 80; stubs/hosts points the
 * servers' names there. There is no push service: the send calls only say where a push would go.
 * Run it by itself with: java stubs/backend/dryvbackend/DryvBackend.java
 */
package dryvbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DryvBackend {

	static class User {
		String name, password, carsign, phone, email, gcmId;
		boolean callsAllowed;
	}

	private static HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, StringBuilder> messages = new HashMap<>();
	private final List<String> board = new ArrayList<>();

	public static synchronized void start() throws IOException {
		if (server != null) return;
		DryvBackend backend = new DryvBackend();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", backend::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Dryv backend listening on 127.0.0.1:80");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
		String call = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String answer;
		synchronized (this) {
			answer = answer(call, q);
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private User login(Map<String, String> q) {
		User user = users.get(q.get("username"));
		return user != null && user.password.equals(q.get("password")) ? user : null;
	}

	private User byCarsign(String carsign) {
		for (User user : users.values()) {
			if (user.carsign.equalsIgnoreCase(carsign)) return user;
		}
		return null;
	}

	private String keep(User sender, String carsign, String text) {
		messages.computeIfAbsent(carsign.toUpperCase(), k -> new StringBuilder())
				.append("#>>> ").append(sender.carsign).append(' ').append(sender.name).append(" <<<\n ")
				.append(text).append('\n');
		return "OK";
	}

	private static String push(User receiver) {
		return receiver == null || receiver.gcmId == null ? "NO PUSH" : "PUSH TO " + receiver.gcmId;
	}

	private String answer(String call, Map<String, String> q) {
		User user;
		switch (call) {
		case "anmelden-e.php":
			if (users.containsKey(q.get("username"))) return "DRYVNAME SCHON VERGEBEN";
			user = new User();
			user.name = q.get("username");
			user.password = q.get("password");
			user.carsign = q.get("carsign").toUpperCase();
			user.phone = q.getOrDefault("phone", "");
			user.email = q.getOrDefault("email", "");
			users.put(user.name, user);
			return "WELCOME TO DRYV\n";
		case "login_name-a.php":
			user = login(q);
			if (user == null) return "BADLOGIN\n";
			return "LOGIN OK\n" + user.name + "\n" + user.carsign + "\n" + user.email + "\n" + user.phone + "\n";
		case "kfzsms_send_to_kfz.php":
			user = login(q);
			return user == null ? "BAD" : keep(user, q.get("kfzreceiver"), q.get("message"));
		case "kfzsms_send_to_user.php":
			user = login(q);
			User receiver = users.get(q.get("dryver"));
			return user == null || receiver == null ? "BAD" : keep(user, receiver.carsign, q.get("message"));
		case "kfzsms_read_clear.php":
			StringBuilder waiting = messages.remove(String.valueOf(q.get("carsign")).toUpperCase());
			return waiting == null ? "" : waiting.toString();
		case "user_suche.php":
			if (login(q) == null) return "BADLOGIN\n";
			Pattern like = like(q.getOrDefault("sucheuser", ""));
			StringBuilder found = new StringBuilder();
			for (String name : users.keySet()) {
				if (like.matcher(name).matches()) found.append(name).append('\n');
			}
			return found.toString();
		case "get_phone_if_allowed.php":
			if (login(q) == null) return "BADLOGIN\n";
			user = byCarsign(q.get("carsign"));
			if (user == null) user = users.get(String.valueOf(q.get("carsign")).toLowerCase());
			return user != null && user.callsAllowed ? user.phone + "\n" : "KEIN ANRUF ERLAUBT\n";
		case "call_allowed_on.php":
		case "call_allowed_off.php":
			user = login(q);
			if (user == null) return "BADLOGIN\n";
			user.callsAllowed = call.equals("call_allowed_on.php");
			return user.callsAllowed ? "ANRUFE AN\n" : "ANRUFE AUS\n";
		case "set_gcm_entry.php":
			user = users.get(q.get("username"));
			if (user == null) return "NO USER\n";
			user.gcmId = q.get("gcm_regid");
			return "GCM ID SET\n";
		case "clear_gcmid.php":
			for (User each : users.values()) {
				if (each.gcmId != null && each.gcmId.equals(q.get("gcm_regid"))) each.gcmId = null;
			}
			return "GCM ID CLEARED\n";
		case "send-kfz.php":
			return push(byCarsign(q.get("carsign")));
		case "send-e.php":
			return push(users.get(q.get("username")));
		case "t1.php":
			board.add(q.getOrDefault("dryvuser", ""));
			return "";
		case "t2.php":
			return String.join("\n", board) + "\n";
		case "cl.php":
			board.clear();
			return "";
		default:
			return null;
		}
	}

	/** SQL LIKE: '%' any run of characters, '_' any one character, case ignored. */
	private static Pattern like(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '%') regex.append(".*");
			else if (c == '_') regex.append('.');
			else regex.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}
}
