package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Test;

/**
 * The stand-ins for the session list and the address service answer the requests
 * MultiplayerSession makes, in the forms it makes them.
 */
public class SessionListServerTest {

	/**
	 * Every line gets a newline, so an empty answer gives "" and a one-line answer ends in a
	 * single newline.
	 */
	private static String get(final String url) throws Exception {
		final InputStream in = new URL(url).openStream();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		final StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			text.append(line).append('\n');
		}
		reader.close();
		return text.toString();
	}

	@Test
	public void keepsListsAndDeletesSessions() throws Exception {
		// Port 0 lets the system pick a free port; getPort tells which one.
		final SessionListServer server = SessionListServer.start(0);
		try {
			final String base = "http://127.0.0.1:" + server.getPort() + "/sessions/sessions.php";
			// Names and addresses are encoded one by one, while the brackets and the colon between
			// pilots stay as they are.
			final String pilots = URLEncoder.encode("Anna", "UTF-8") + "(" + URLEncoder.encode("/127.0.0.1", "UTF-8") + "):"
					+ URLEncoder.encode("Bert Berg", "UTF-8") + "(" + URLEncoder.encode("vm/127.0.0.1", "UTF-8") + ")";
			get(base + "?command=update&ip=127.0.0.1&port=4567&airport=" + URLEncoder.encode("Field/Field,SkyBox", "UTF-8")
					+ "&name=" + URLEncoder.encode("Evening Flight", "UTF-8") + "&players=2&mode=tcpudp&password=secret&pilots=" + pilots);

			final String[] lines = get(base + "?command=list").split("\n");
			assertEquals(1, lines.length);
			assertTrue(lines[0], lines[0].startsWith("ip=127.0.0.1&port=4567&"));
			// The password is never listed; locked=1 stands in its place.
			assertTrue(lines[0], lines[0].contains("&players=2&mode=tcpudp&locked=1&pilots=" + pilots));
			assertTrue(lines[0], lines[0].contains("&name=" + URLEncoder.encode("Evening Flight", "UTF-8") + "&"));
			// The airport is the third field; its slash and comma arrive encoded, so splitting at
			// & leaves it whole.
			assertEquals("Field/Field,SkyBox", URLDecoder.decode(lines[0].split("&")[2].substring("airport=".length()), "UTF-8"));
			assertTrue(!lines[0].contains("secret"));

			get(base + "?command=delete&ip=127.0.0.1");
			// After the delete the list is empty, without even a newline.
			assertEquals("", get(base + "?command=list"));
		}
		finally {
			server.stop();
		}
	}

	@Test
	public void tellsTheCallerItsAddress() throws Exception {
		final PublicAddressServer server = PublicAddressServer.start(0);
		try {
			assertEquals("127.0.0.1\n", get("http://127.0.0.1:" + server.getPort() + "/myip.php"));
		}
		finally {
			server.stop();
		}
	}
}
