package app.multiplayer;

/**
 * How the players of a session are connected: which transports the server uses
 * and whether the helicopter states go from pilot to pilot directly.
 */
public enum ConnectionMode {

	/**
	 * ModeCodes formats this, like null, as "unknown".
	 */
	UNKNOWN_MODE,

	TCP_CLIENT_SERVER,

	UDP_CLIENT_SERVER,

	TCP_UDP_CLIENT_SERVER,

	TCP_UDP_PEER_TO_PEER

}
