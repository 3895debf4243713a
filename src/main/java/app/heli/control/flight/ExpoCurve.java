package app.heli.control.flight;

/**
 * The exponential and dual rate curve of a stick channel: y = rate (x (1 - e) + e x^3) with rate = dualRate / 100 and
 * e = expo / 100; in expo mode 1 (the V-Stabi convention) the sign of the expo is turned. An instance holds the
 * values of the three flight modes (normal, idle up, autorotation).
 */
public final class ExpoCurve
{
	private int[] dualRates;
	private int[] expos;
	private int expoMode;

	public ExpoCurve(int[] dualRates, int[] expos, int expoMode)
	{
		this.dualRates = dualRates;
		this.expos = expos;
		this.expoMode = expoMode;
	}

	private static float expoFactor(int expo, int mode)
	{
		// e is clamped to -1..1. At x = +-1 the output is +-rate for any e. At e = 1 the curve is
		// a pure cubic.
		float e = 0.01f * (mode == 1 ? -expo : expo);
		if (e > 1.0f)
		{
			e = 1.0f;
		}
		else if (e < -1.0f)
		{
			e = -1.0f;
		}
		return e;
	}

	public static float apply(float x, int dualRate, int expo, int mode)
	{
		float e = expoFactor(expo, mode);
		// dualRate 80, expo 30, x = 0.5 gives 0.8 (0.35 + 0.0375) = 0.31.
		return 0.01f * dualRate * (x * (1.0f - e) + e * x * x * x);
	}

	public final float evaluate(float x, int flightMode)
	{
		// flightMode indexes the per mode arrays and must be 0..2.
		return apply(x, this.dualRates[flightMode], this.expos[flightMode], this.expoMode);
	}

	/** dy/dx */
	public final float derivative(float x, int flightMode)
	{
		float e = expoFactor(this.expos[flightMode], this.expoMode);
		// At x = 0 the slope is rate (1 - e), which is the centre sensitivity the expo softens.
		return 0.01f * this.dualRates[flightMode] * ((1.0f - e) + 3.0f * e * x * x);
	}
}
