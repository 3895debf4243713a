package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * The wind and the brightness of the session's scene.
 */
public final class WindMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	public float continuousVelocity;

	public float continuousDirection;

	public float turbulentVelocityAmplitude;

	public float timeConstantAmplitude;

	public float timeConstantAngular;

	/**
	 * Scene brightness, carried with the wind so one message sets both.
	 */
	public int lightness;

}
