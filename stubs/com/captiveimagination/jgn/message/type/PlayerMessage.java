// Stand-in for the JGN interface com.captiveimagination.jgn.message.type.PlayerMessage, written for
// this project (the real library is not served by any registry). Marks messages a client may have
// the server pass on to other players (JGNClient.broadcast / sendToPlayer).
package com.captiveimagination.jgn.message.type;

public interface PlayerMessage {
}
