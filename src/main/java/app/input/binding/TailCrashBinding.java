/*
 * Calls pauseHelicopter on the simulation for any state; setSimulation must have run first.
 */
package app.input.binding;

public final class TailCrashBinding extends ActionBinding
{
	public TailCrashBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "tailCrash";
	}

    @Override
	public final void execute(int state)
	{
		simulation.pauseHelicopter();
	}
}
