/*
 * Passes WindMeter.resize factor 0.99 when state is 0 and 0.9 for every other state, so state
 * picks a fine or coarse step.
 */
package app.input.binding;

import app.plasma.registry.WindMeter;

public final class ShrinkWindMeterBinding extends ActionBinding
{
	public ShrinkWindMeterBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "shrinkWindMeter";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
			WindMeter.getInstance().resize(0.99f);
		}
		else
		{
			WindMeter.getInstance().resize(0.9f);
		}
	}
}
