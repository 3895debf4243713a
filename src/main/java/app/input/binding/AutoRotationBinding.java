package app.input.binding;

import app.heli.control.ControlState;

/**
 * Flips autorotation on every call, whatever the state passed in.
 */
public final class AutoRotationBinding extends ActionBinding
{
	public AutoRotationBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "autoRotation";
	}

    @Override
	public final void execute(int state)
	{
		// Uses the engine handed over by ChannelRegistry.register.
		ControlState.getInstance(simulation.getJoystick()).toggleAutorotation();
	}
}
