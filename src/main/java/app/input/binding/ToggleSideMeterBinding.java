/*
 * Toggles ShadowControllerAlt, ignoring state; the same controller is hidden and resized by the
 * side meter bindings.
 */
package app.input.binding;

import app.plasma.registry.ShadowControllerAlt;

public final class ToggleSideMeterBinding extends ActionBinding
{
	public ToggleSideMeterBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "toggleSideMeter";
	}

    @Override
	public final void execute(int state)
	{
		ShadowControllerAlt.getInstance().toggle();
	}
}
