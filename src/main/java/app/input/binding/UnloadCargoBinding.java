/*
 * Calls unloadCargo on ControlManager for any state; it shares that singleton with the training
 * start and stop binding.
 */
package app.input.binding;

import app.training.ui.ControlManager;

public final class UnloadCargoBinding extends ActionBinding
{
	public UnloadCargoBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "unloadCargo";
	}

    @Override
	public final void execute(int state)
	{
        ControlManager.getInstance().unloadCargo();
	}
}
