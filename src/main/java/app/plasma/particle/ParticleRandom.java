package app.plasma.particle;

import java.util.Random;

/**
 * The random numbers of the particle emitters.
 */
public final class ParticleRandom {

	/**
	 * One generator shared by all emitters, seeded differently on each run.
	 */
	private static final Random RANDOM = new Random();

	private ParticleRandom() {
	}

	/**
	 * Returns a random number in [0, 1).
	 *
	 * @return the number
	 */
	public static float nextFloat() {
		return ParticleRandom.RANDOM.nextFloat();
	}
}
