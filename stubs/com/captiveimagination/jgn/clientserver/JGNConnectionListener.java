// Stand-in for the JGN interface com.captiveimagination.jgn.clientserver.JGNConnectionListener, written
// for this project (the real library is not served by any registry). Called from the update thread.
package com.captiveimagination.jgn.clientserver;

public interface JGNConnectionListener {

	void connected(JGNConnection connection);

	void disconnected(JGNConnection connection);
}
