/*
 * Requests HudOverlay to show whatever the state; toggling the same overlay is handled by a
 * separate binding.
 */
package app.input.binding;

import app.plasma.registry.HudOverlay;

public final class ShowSticksBinding extends ActionBinding
{
	public ShowSticksBinding()
	{
		super(false, true);
	}

    @Override
	public final String getName()
	{
		return "showSticks";
	}

    @Override
	public final void execute(int state)
	{
		HudOverlay.getInstance().requestShow();
	}
}
