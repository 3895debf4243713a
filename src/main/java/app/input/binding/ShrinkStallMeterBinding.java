/*
 * Passes 0.99 to LightController.resize for state 0 and 0.9 otherwise; the enlarge stall meter
 * binding uses roughly the reciprocals, 1.0101 and 1.111111.
 */
package app.input.binding;

import app.plasma.registry.LightController;

public final class ShrinkStallMeterBinding extends ActionBinding
{
	public ShrinkStallMeterBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "shrinkStallMeter";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
            LightController.getInstance().resize(0.99f);
		}
		else
		{
            LightController.getInstance().resize(0.9f);
		}
	}
}
