/*
 * Turns the ground pointer off through MenuActions; state is ignored, so repeated calls keep it
 * off rather than flipping it.
 */
package app.input.binding;

import app.ui.menu.MenuActions;

public final class HidePositionPointerBinding extends ActionBinding
{
	public HidePositionPointerBinding()
	{
		super(false, true);
	}

    @Override
	public final String getName()
	{
		return "hidePositionPointer";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().setGroundPointerActive(false);
	}
}
