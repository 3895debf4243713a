// Stand-in for the program's update server (http://version.simulator.example/latest.xml),
// written for this project: the real server can't be reached. A small HTTP server on this
// machine that answers GET /latest.xml with the version it is given. Point the program at
// it with -DheliX.updateUrl=http://127.0.0.1:<port>/latest.xml.
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UpdateServer implements HttpHandler {

    private final HttpServer server;
    private final String document;

    /**
     * @param port
     *            the loopback port to listen on, 0 for any free one
     */
    public UpdateServer(final int port, final int version, final int subVersion, final int revision) throws IOException {
        this.document = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Latest>\n  <Version>" + version + "</Version>\n  <SubVersion>"
                + subVersion + "</SubVersion>\n  <Revision>" + revision + "</Revision>\n</Latest>\n";
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/latest.xml", this);
    }

    public void start() {
        this.server.start();
    }

    public void stop() {
        this.server.stop(0);
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    /**
     * @return the address the program's update check is pointed at.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/latest.xml";
    }

    public void handle(final HttpExchange exchange) throws IOException {
        byte[] body = this.document.getBytes("UTF-8");
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Runs the server: <code>UpdateServer [port [revision]]</code>.
     */
    public static void main(final String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
        int revision = (args.length > 1) ? Integer.parseInt(args[1]) : 1203;
        UpdateServer server = new UpdateServer(port, 4, 1, revision);
        server.start();
        System.out.println("Update server stand-in: " + server.getUrl());
    }
}
