/*
 * Asks HudOverlay to toggle, for any state; ShowSticksBinding requests showing on that same
 * overlay.
 */
package app.input.binding;

import app.plasma.registry.HudOverlay;

public final class ToggleSticksBinding extends ActionBinding
{
	public ToggleSticksBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "toggleSticks";
	}

    @Override
	public final void execute(int state)
	{
		HudOverlay.getInstance().requestToggle();
	}
}
