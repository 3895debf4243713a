/*
 * Asks ShadowControllerAlt to hide, whatever the state; the flags mark it not repeatable but
 * stateful.
 */
package app.input.binding;

import app.plasma.registry.ShadowControllerAlt;

public final class HideSideMeterBinding extends ActionBinding
{
	public HideSideMeterBinding()
	{
		super(false, true);
	}

    @Override
	public final String getName()
	{
		return "hideSideMeter";
	}

    @Override
	public final void execute(int state)
	{
		ShadowControllerAlt.getInstance().requestHide();
	}
}
