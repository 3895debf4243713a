package app.heli.control;

/**
 * A curve of a transmitter: five points over the stick range -1, -0.5, 0, 0.5, 1, joined by straight lines.
 */
public final class Profile
{
	private float[] values;

	/**
	 * @param points the five curve points
	 * @param scale the factor the points are multiplied by
	 */
	public Profile(int[] points, float scale)
	{
		this.values = new float[points.length];
		for (int i = 0; i < points.length; i++)
		{
			this.values[i] = scale * points[i];
		}
	}

	public final float valueAt(float x)
	{
		// Maps x in -1..1 onto the point index. With five points, x = 0.25 gives t = 2.5, halfway
		// between values[2] and values[3]. Inputs outside the range take the end values.
		float t = (x + 1.0f) * 0.5f * (this.values.length - 1);
		if (t <= 0.0f)
		{
			return this.values[0];
		}
		if (t >= this.values.length - 1)
		{
			return this.values[this.values.length - 1];
		}
		int i = (int) t;
		float f = t - i;
		return this.values[i] + f * (this.values[i + 1] - this.values[i]);
	}
}
