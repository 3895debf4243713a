// Stand-in for the JGN class com.captiveimagination.jgn.message.LocalRegistrationMessage, written for
// this project (the real library is not served by any registry). A client's registration with the
// server: reported to its listeners as received (from -1, to the new id) when the server has
// answered, or as failed when it could not be sent or was not answered.
package com.captiveimagination.jgn.message;

public class LocalRegistrationMessage extends Message {

	private static final long serialVersionUID = 1L;
}
