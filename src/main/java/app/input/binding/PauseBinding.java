/*
 * Passes the input state straight to PauseManager.pause, so the meaning of each state value is
 * decided there.
 */
package app.input.binding;

import app.plasma.world.PauseManager;

public final class PauseBinding extends ActionBinding
{
	public PauseBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "pauseFunction";
	}

    @Override
	public final void execute(int state)
	{
		PauseManager.getInstance().pause(state);
	}
}
