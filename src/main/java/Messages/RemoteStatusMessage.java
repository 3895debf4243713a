package Messages;

import com.captiveimagination.jgn.message.Message;

/**
 * The state of a pilot's helicopter: its position and its attitude (the rotation
 * matrix from body to world coordinates, row by row).
 */
public class RemoteStatusMessage extends Message {

	private static final long serialVersionUID = 1L;

	public short playerID;

	public float positionX, positionY, positionZ;

	/**
	 * Row by row: element r*3+c is row r, column c, e.g. index 5 is row 1, column 2.
	 */
	public float[] rotation = new float[9];

}
