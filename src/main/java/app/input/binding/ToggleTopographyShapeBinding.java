/*
 * Calls toggleBackGroup on the simulation with false for every state; setSimulation must have run
 * first.
 */
package app.input.binding;

public final class ToggleTopographyShapeBinding extends ActionBinding
{
	public ToggleTopographyShapeBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "toggleTopographyShape";
	}

    @Override
	public final void execute(int state)
	{
		simulation.toggleBackGroup(false);
	}
}
