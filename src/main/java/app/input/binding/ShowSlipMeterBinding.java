/*
 * Requests ShadowController to show, for any state; the shrink slip meter binding resizes the same
 * controller.
 */
package app.input.binding;

import app.plasma.registry.ShadowController;

public final class ShowSlipMeterBinding extends ActionBinding
{
	public ShowSlipMeterBinding()
	{
		super(false, true);
	}

    @Override
	public final String getName()
	{
		return "showSlipMeter";
	}

    @Override
	public final void execute(int state)
	{
		ShadowController.getInstance().requestShow();
	}
}
