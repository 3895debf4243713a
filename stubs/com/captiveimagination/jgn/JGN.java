// Stand-in for the JGN class com.captiveimagination.jgn.JGN, written for this project
// (the real library is not served by any registry). Keeps the set of message classes that
// may travel over the wire and makes the threads that drive a server or client.
package com.captiveimagination.jgn;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class JGN {

	private static final Set<Class<?>> REGISTERED = ConcurrentHashMap.newKeySet();

	private JGN() {
	}

	/** Allows the message class to be sent and received; both ends register the same classes. */
	public static void register(Class<?> messageClass) {
		REGISTERED.add(messageClass);
	}

	public static boolean isRegistered(Class<?> messageClass) {
		return REGISTERED.contains(messageClass);
	}

	/** A thread (not started) that keeps calling update() until the server or client is closed. */
	public static Thread createThread(final Updatable updatable) {
		return new Thread(() -> {
			while(updatable.isAlive()) {
				updatable.update();
				try {
					Thread.sleep(2);
				}
				catch(InterruptedException e) {
					return;
				}
			}
		}, "JGN update");
	}
}
