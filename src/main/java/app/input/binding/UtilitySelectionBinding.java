package app.input.binding;

import app.ui.menu.MenuActions;

/**
 * Opens the utility choice of the menu; the state passed in is not used.
 */
public final class UtilitySelectionBinding extends ActionBinding
{
	public UtilitySelectionBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "utilitySelection";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().showUtilitySelection();
	}
}
