/*
 * Grows LightController: state 0 passes factor 1.0101 and any other state 1.111111, near the
 * reciprocals of the shrink factors, since 1.0101 × 0.99 ≈ 1.
 */
package app.input.binding;

import app.plasma.registry.LightController;

public final class EnlargeStallMeterBinding extends ActionBinding
{
	public EnlargeStallMeterBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "enlargeStallMeter";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
            LightController.getInstance().resize(1.0101f);
		}
		else
		{
            LightController.getInstance().resize(1.111111f);
		}
	}
}
