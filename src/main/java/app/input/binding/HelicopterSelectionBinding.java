package app.input.binding;

import app.ui.menu.MenuActions;

/**
 * Opens the helicopter choice of the menu; the state passed in is not used.
 */
public final class HelicopterSelectionBinding extends ActionBinding
{
	public HelicopterSelectionBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "helicopterSelection";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().showHelicopterSelection();
	}
}
