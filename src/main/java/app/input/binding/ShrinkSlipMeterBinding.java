/*
 * Passes resize factor 0.99 to ShadowController when state is 0 and 0.9 for any other state,
 * giving a fine and a coarse step.
 */
package app.input.binding;

import app.plasma.registry.ShadowController;

public final class ShrinkSlipMeterBinding extends ActionBinding
{
	public ShrinkSlipMeterBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "shrinkSlipMeter";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
			ShadowController.getInstance().resize(0.99f);
		}
		else
		{
			ShadowController.getInstance().resize(0.9f);
		}
	}
}
