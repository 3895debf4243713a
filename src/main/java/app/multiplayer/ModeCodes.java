package app.multiplayer;

/**
 * The codes the session list uses for the connection modes.
 */
public final class ModeCodes {

	private ModeCodes() {
	}

	public static String format(final ConnectionMode mode) {
		if (mode == ConnectionMode.TCP_CLIENT_SERVER) {
			return "tcp";
		}
		if (mode == ConnectionMode.UDP_CLIENT_SERVER) {
			return "udp";
		}
		if (mode == ConnectionMode.TCP_UDP_CLIENT_SERVER) {
			return "tcpudp";
		}
		if (mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) {
			return "p2p";
		}
		// Also the result for UNKNOWN_MODE and for null.
		return "unknown";
	}
}
