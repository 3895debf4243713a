// Stand-in for the address service of version.flightsim.example (myip.php), written for this
// project: the real server cannot be had. A small HTTP server on this machine that answers each
// request with the address the request came from, on one line. Point the program at it with the
// system property heliX.publicIpUrl=http://<this machine>:<port>/myip.php
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class PublicAddressServer {

	private final HttpServer server;

	private PublicAddressServer(int port) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress(port), 0);
		this.server.createContext("/myip.php", this::handle);
		this.server.start();
	}

	/** Starts the server on the port (0: any free port). */
	public static PublicAddressServer start(int port) throws IOException {
		return new PublicAddressServer(port);
	}

	public int getPort() {
		return this.server.getAddress().getPort();
	}

	public void stop() {
		this.server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the server on the port given (default 8091) until the process ends. */
	public static void main(String[] args) throws IOException {
		PublicAddressServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("Address service on port " + server.getPort() + ": start the program with -DheliX.publicIpUrl=http://localhost:"
				+ server.getPort() + "/myip.php");
	}
}
