/*
 * Sets the flight path active through MenuActions; state is ignored, so the call only ever turns
 * the path on.
 */
package app.input.binding;

import app.ui.menu.MenuActions;

public final class ShowFlightpathBinding extends ActionBinding
{
	public ShowFlightpathBinding()
	{
		super(false, true);
	}

    @Override
	public final String getName()
	{
		return "showFlightpath";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().setFlightPathActive(true);
	}
}
