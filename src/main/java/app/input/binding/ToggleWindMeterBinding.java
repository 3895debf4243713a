/*
 * Toggles WindMeter for any state value; repeatable and not stateful, like ToggleSticksBinding.
 */
package app.input.binding;

import app.plasma.registry.WindMeter;

public final class ToggleWindMeterBinding extends ActionBinding
{
	public ToggleWindMeterBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "toggleWindMeter";
	}

    @Override
	public final void execute(int state)
	{
		WindMeter.getInstance().toggle();
	}
}
