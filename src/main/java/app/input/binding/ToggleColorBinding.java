/*
 * Toggles color on the simulation's main frame, ignoring state; requires setSimulation to have
 * been called.
 */
package app.input.binding;

public final class ToggleColorBinding extends ActionBinding
{
	public ToggleColorBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "toggleColor";
	}

    @Override
	public final void execute(int state)
	{
		simulation.getMainFrame().toggleColor();
	}
}
