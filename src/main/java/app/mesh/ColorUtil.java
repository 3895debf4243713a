package app.mesh;

/**
 * Finds the light colour a shape name starts with (red_light, green_night_transparent, ...).
 * 
 * 
 */
public final class ColorUtil 
{

	/**
	 * The colour names and their values.
	 */
	private static final String[] NAMES = {"red", "green", "blue", "white", "yellow", "orange"};
	private static final float[][] VALUES = {
		{1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f},
		{1.0f, 1.0f, 0.0f}, {1.0f, 0.5f, 0.0f}};
	
	/**
	 * Writes the colour the name starts with into the array, or black if it names no colour.
	 * @param name
	 * @param color the red, green and blue values
	 * @return <B>boolean</B> whether the name starts with a colour
	 */
	public static boolean parseColor(final String name, final float[] color) {
		// The match is case-insensitive and by prefix only, so "Red_light" and "greenish" both
		// match. The first name in the list that matches wins. A null name throws.
		final String lower = name.toLowerCase();
		for (int i = 0; i < NAMES.length; i++) {
			if (lower.startsWith(NAMES[i])) {
				color[0] = VALUES[i][0];
				color[1] = VALUES[i][1];
				color[2] = VALUES[i][2];
				return true;
			}
		}
		// Writes black on a miss so the array keeps no colour from an earlier call. The array
		// needs at least three entries.
		color[0] = 0.0f;
		color[1] = 0.0f;
		color[2] = 0.0f;
		return false;
	}
	
}
