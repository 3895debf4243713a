/*
 * Solves, by bisection, for the blend m in [-1, 1] where the weighted sum of both fields crosses
 * zero, with the first field's offset rising and the second's falling as m grows.
 */
package app.physics.heli;

import app.heli.control.Profile;
import app.heli.control.Field;
import app.heli.control.flight.ExpoCurve;

public final class RootSolver
{
	private float firstWeight;
	private float secondWeight;
	
	public RootSolver(float firstWeight, float secondWeight)
	{
		this.firstWeight = firstWeight;
		this.secondWeight = secondWeight;
	}
				
	/**
	 * Finds, by bisection over [-1, 1], where the weighted sum of both fields changes sign.
	 */
	public final float solve(float f, Field first, Field second, ExpoCurve curve, float range, float delta, Profile profile)
	{
		final float low = profile.valueAt(-range); // the lowest pitch of the profile
		
    float pos1 = first.locate(range * 0.5f, low, delta, curve, 0);
    float slope1 = delta * curve.derivative(pos1, 0);
		float base1 = curve.evaluate(pos1, 0);
		
    float pos2 = second.locate(range * 0.5f, low, delta, curve, 0);
		float slope2 = delta * curve.derivative(pos2, 0);
		float base2 = curve.evaluate(pos2, 0);
		
		// Both fields share one step size, the mean of their two scaled slopes.
		float spread = 0.5f * (slope1 + slope2);
		
		float a = -1.0f;
		float b = 1.0f;

		// Sum at a = -1, where the offsets are 0 and 2 * spread.
		float fa = firstWeight * first.evaluate(base1, spread * 0.0f, low) + secondWeight * second.evaluate(base2, spread * 2.0f, low);

    // Ten halvings shrink the interval width from 2 to 2/1024, about 0.002.
    for (int iter = 0; iter < 10; iter++)
    {
      float m = 0.5f * (a + b);

      float fm = firstWeight * first.evaluate(base1, spread * (m + 1.0f), low) + secondWeight * second.evaluate(base2, spread * (1.0f - m), low);
      if (fa * fm < 0.0f)
      {
        b = m;
      }
      else
      {
        // If the sign never changes, a keeps climbing and the result ends at 1 - 1/1024.
        a = m;
        fa = fm;
      }
    }
		
		return 0.5f * (a + b);
	}
}
