package app.physics.heli;

import app.heli.control.Profile;
import app.heli.control.Field;
import app.heli.control.flight.ExpoCurve;

import org.openmali.vecmath2.Vector3f;

public final class RootSolver
{
	private float firstWeight;
	private float secondWeight;
	
	public RootSolver(float firstWeight, float secondWeight)
	{
		new Vector3f();
		new Vector3f();
		new Vector3f();
		
		this.firstWeight = firstWeight;
		this.secondWeight = secondWeight;
	}
				
	/**
	 * Finds, by bisection over [-1, 1], where the weighted sum of both fields changes sign.
	 */
	public final float solve(float f, Field x1Var, Field x2Var, ExpoCurve curve, float range, float delta, Profile responseLut)
	{
    final Profile lut = responseLut;
    final Field f1 = x1Var;
    final Field f2 = x2Var;

		final float lutrng = lut.valueAt(-range); //Find LUT range
		
    float pos1 = f1.locate(range * 0.5f, lutrng, delta, curve, 0);
    float slope1 = delta * curve.derivative(pos1, 0);
		float f0 = curve.evaluate(pos1, 0);
		
    float pos2 = f2.locate(range * 0.5f, lutrng, delta, curve, 0);
		float slope2 = delta * curve.derivative(pos2, 0);
		float f1a = curve.evaluate(pos2, 0);
		
		float sprW = 0.5f * (slope1 + slope2);
		
		float spr1 = -1.0f;
		float spr2 = 1.0f;

		float f0b = firstWeight * f1.evaluate(f0, sprW * 0.0f, lutrng) + secondWeight * f2.evaluate(f1a, sprW * 2.0f, lutrng);

    final float k1 = f1.evaluate(f0, sprW * 2.0f, lutrng);
		final float k2 = f2.evaluate(f1a, sprW * 0.0f, lutrng);
		
    for (int iter = 0; iter < 10; iter++)
    {
      float f0c = 0.5f * (spr1 + spr2);

      float combo = firstWeight * f1.evaluate(f0, sprW * (f0c + 1.0f), lutrng) + secondWeight * f2.evaluate(f1a, sprW * (1.0f - f0c), lutrng);
      if (f0b * combo < 0.0f)
      {
        spr2 = f0c;
      }
      else
      {
        spr1 = f0c;
        f0b = combo;
      }
    }
		
		return 0.5f * (spr1 + spr2);
	}
}
