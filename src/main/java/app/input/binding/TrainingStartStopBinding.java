/*
 * Toggles ControlManager for any state; getLabel looks up the key traningStartStop, so the
 * resource entry must use that name.
 */
package app.input.binding;

import app.training.ui.ControlManager;

public final class TrainingStartStopBinding extends ActionBinding
{
	public TrainingStartStopBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "traningStartStop";
	}

    @Override
	public final void execute(int state)
	{
        ControlManager.getInstance().toggle();
	}
}
