// Stand-in for the JGN interface com.captiveimagination.jgn.Updatable, written for this project
// (the real library is not served by any registry). What JGN.createThread drives.
package com.captiveimagination.jgn;

public interface Updatable {

	/** Delivers what arrived since the last call to the listeners, on the calling thread. */
	void update();

	boolean isAlive();
}
