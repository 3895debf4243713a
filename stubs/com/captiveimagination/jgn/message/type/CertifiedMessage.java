// Stand-in for the JGN interface com.captiveimagination.jgn.message.type.CertifiedMessage, written for
// this project (the real library is not served by any registry). Marks messages whose receiver
// acknowledges them; the sender's listeners then get messageCertified (or messageFailed on timeout).
package com.captiveimagination.jgn.message.type;

public interface CertifiedMessage {
}
