// Stand-in for the JGN interface com.captiveimagination.jgn.event.MessageListener, written for this
// project (the real library is not served by any registry). Called from the update thread.
package com.captiveimagination.jgn.event;

import com.captiveimagination.jgn.message.Message;

public interface MessageListener {

	void messageReceived(Message message);

	void messageSent(Message message);

	/** A CertifiedMessage was acknowledged by its receiver. */
	void messageCertified(Message message);

	/** A message could not be sent, or a CertifiedMessage was not acknowledged within its timeout. */
	void messageFailed(Message message);
}
