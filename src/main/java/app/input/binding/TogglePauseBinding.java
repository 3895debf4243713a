/*
 * Flips pause through PauseManager without using state, unlike the pause binding, which passes its
 * state on.
 */
package app.input.binding;

import app.plasma.world.PauseManager;

public final class TogglePauseBinding extends ActionBinding
{
	public TogglePauseBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "togglePauseFunction";
	}

    @Override
	public final void execute(int state)
	{
		PauseManager.getInstance().togglePause();
	}
}
