package app.input.binding;

import app.ui.menu.MenuActions;

/**
 * Opens the airport choice of the menu; the state passed in is not used.
 */
public final class AirportSelectionBinding extends ActionBinding
{
	public AirportSelectionBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "airportSelection";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().showAirportSelection();
	}
}
