/*
 * Requests WindMeter to show for any state; it shares that controller with the shrink and toggle
 * wind meter bindings.
 */
package app.input.binding;

import app.plasma.registry.WindMeter;

public final class ShowWindMeterBinding extends ActionBinding
{
	public ShowWindMeterBinding()
	{
		super(false, true);
	}

    @Override
	public final String getName()
	{
		return "showWindMeter";
	}

    @Override
	public final void execute(int state)
	{
		WindMeter.getInstance().requestShow();
	}
}
