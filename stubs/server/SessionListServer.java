// Stand-in for the session list server of flightsim.example (sessions/sessions.php), written for
// this project: the real server cannot be had. A small HTTP server on this machine that keeps the
// sessions hosts announce and lists them. Point the program at it with the system property
// heliX.sessionListUrl=http://<this machine>:<port>/sessions/sessions.php
//
//   ?command=update&ip=..&port=..&airport=..&name=..&players=..&mode=..&password=..&pilots=..
//       adds or replaces the session of that ip; answers "OK"
//   ?command=delete&ip=..      removes the session of that ip; answers "OK"
//   ?command=list              one line per session:
//       ip=..&port=..&airport=..&name=..&players=..&mode=..&locked=0|1&pilots=..
//       (values URL-encoded as the host sent them; pilots: name(address) pairs separated by ':',
//       each part URL-encoded; locked=1: the session asks for a password)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SessionListServer {

	private static final String[] LISTED = { "ip", "port", "airport", "name", "players", "mode" };

	private final HttpServer server;

	/** The sessions by host address: their parameters as sent. */
	private final Map<String, Map<String, String>> sessions = new LinkedHashMap<>();

	private SessionListServer(int port) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress(port), 0);
		this.server.createContext("/sessions/sessions.php", this::handle);
		this.server.start();
	}

	/** Starts the server on the port (0: any free port). */
	public static SessionListServer start(int port) throws IOException {
		return new SessionListServer(port);
	}

	public int getPort() {
		return this.server.getAddress().getPort();
	}

	public void stop() {
		this.server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if(query != null) {
			for(String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if(equals > 0) parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		String command = parameters.getOrDefault("command", "list");
		String ip = parameters.get("ip");
		StringBuilder answer = new StringBuilder();
		synchronized(this.sessions) {
			if(command.equals("update") && ip != null) {
				this.sessions.put(ip, parameters);
				answer.append("OK\n");
			}
			else if(command.equals("delete") && ip != null) {
				this.sessions.remove(ip);
				answer.append("OK\n");
			}
			else {
				for(Map<String, String> session : this.sessions.values()) {
					for(String key : LISTED) answer.append(key).append('=').append(session.getOrDefault(key, "")).append('&');
					String password = session.getOrDefault("password", "");
					answer.append("locked=").append(password.isEmpty() ? '0' : '1');
					answer.append("&pilots=").append(session.getOrDefault("pilots", "")).append('\n');
				}
			}
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the server on the port given (default 8090) until the process ends. */
	public static void main(String[] args) throws IOException {
		SessionListServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Session list on port " + server.getPort() + ": start the program with -DheliX.sessionListUrl=http://localhost:"
				+ server.getPort() + "/sessions/sessions.php");
	}
}
