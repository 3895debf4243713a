/*
 * Asks LightController to hide regardless of state; unlike a toggle, each call requests hiding.
 */
package app.input.binding;

import app.plasma.registry.LightController;

public final class HideStallMeterBinding extends ActionBinding
{
	public HideStallMeterBinding()
	{
		super(false, true);
	}

    @Override
	public final String getName()
	{
		return "hideStallMeter";
	}

    @Override
	public final void execute(int state)
	{
        LightController.getInstance().requestHide();
	}
}
