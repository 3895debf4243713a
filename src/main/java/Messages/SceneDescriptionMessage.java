package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * The scene of the session: the airport, the utility objects placed in it and the
 * start position of the receiving player.
 */
public final class SceneDescriptionMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	public String environmentFile;

	public String environmentType;

	/**
	 * The utility arrays belong together by index: object i has utilityFile[i], utilityType[i] and
	 * utilityPosX/Y/Z[i].
	 */
	public String[] utilityFile;

	public String[] utilityType;

	public float[] utilityPosX;

	public float[] utilityPosY;

	public float[] utilityPosZ;

	/**
	 * For the receiving player only, so each player gets his own start.
	 */
	public float startPositionX, startPositionY, startPositionZ;

}
