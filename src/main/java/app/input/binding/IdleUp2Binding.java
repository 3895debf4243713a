/*
 * Cycles idle-up 2 in the ControlState fetched for the simulation's joystick; state is ignored,
 * and setSimulation must have run.
 */
package app.input.binding;

import app.heli.control.ControlState;

public final class IdleUp2Binding extends ActionBinding
{
	public IdleUp2Binding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "idleUp2";
	}

    @Override
	public final void execute(int state)
	{
		ControlState.getInstance(simulation.getJoystick()).cycleIdleUp2();		
	}
}
