package app.sound;

import app.control.CursorTarget;
import app.plasma.world.HeliRenderLoop;

/**
 * The engine, blade, crash and tail sound of a helicopter: a plain stand-in for the OpenAL sound source that plays
 * nothing. It keeps the sound file, the helicopter's rotor source and the volume factors.
 */
public final class SoundPlayer {

	private final String soundFile;
	private final HeliRenderLoop renderLoop;
	private final CursorTarget source;
	private final float engineVolume;
	private final float bladeVolume;
	private final float crashVolume;
	private final float tailVolume;
	private final int channels;

	/**
	 * Only stores its arguments. No file is opened and no sound starts here, and the volume
	 * factors are kept as given without a range check.
	 */
	public SoundPlayer(final String soundFile, final HeliRenderLoop renderLoop, final CursorTarget source, final float engineVolume, final float bladeVolume, final float crashVolume, final float tailVolume, final int channels) {
		this.soundFile = soundFile;
		this.renderLoop = renderLoop;
		this.source = source;
		this.engineVolume = engineVolume;
		this.bladeVolume = bladeVolume;
		this.crashVolume = crashVolume;
		this.tailVolume = tailVolume;
		this.channels = channels;
	}
}
