/*
 * Toggles the status line on the simulation's main frame; state is unused and simulation must be
 * set.
 */
package app.input.binding;

public final class ToggleStatusLineBinding extends ActionBinding
{
	public ToggleStatusLineBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "toggleStatusLine";
	}

    @Override
	public final void execute(int state)
	{
		simulation.getMainFrame().toggleStatusLine();
	}
}
