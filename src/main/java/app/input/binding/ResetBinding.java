/*
 * Resets the flight through MenuActions on every call, with the state value ignored.
 */
package app.input.binding;

import app.ui.menu.MenuActions;

public final class ResetBinding extends ActionBinding
{
	public ResetBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "reset";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().resetFlight();
	}
}
