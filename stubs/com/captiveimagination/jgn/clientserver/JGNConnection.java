// Stand-in for the JGN interface com.captiveimagination.jgn.clientserver.JGNConnection, written for
// this project (the real library is not served by any registry).
package com.captiveimagination.jgn.clientserver;

public interface JGNConnection {

	short getPlayerId();

	boolean isConnected();
}
