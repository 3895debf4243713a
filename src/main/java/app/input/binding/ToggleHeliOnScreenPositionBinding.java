/*
 * Flips the helicopter's on-screen position setting on the simulation's main frame; state is
 * ignored and simulation must be set.
 */
package app.input.binding;

public final class ToggleHeliOnScreenPositionBinding extends ActionBinding
{
	public ToggleHeliOnScreenPositionBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "toggleHeliOnScreenPosition";
	}

    @Override
	public final void execute(int state)
	{
		simulation.getMainFrame().toggleHeliOnScreenPosition();
	}
}
