/*
 * Toggles the ground pointer through MenuActions for any state; the hide position pointer binding
 * instead forces it off.
 */
package app.input.binding;

import app.ui.menu.MenuActions;

public final class TogglePositionPointerBinding extends ActionBinding
{
	public TogglePositionPointerBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "togglePositionPointer";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().toggleGroundPointer();
	}
}
