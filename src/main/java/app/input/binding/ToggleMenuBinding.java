/*
 * Toggles the main frame's menu bar through the simulation; repeatable but not stateful, and state
 * is ignored.
 */
package app.input.binding;

public final class ToggleMenuBinding extends ActionBinding
{
	public ToggleMenuBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "toggleMenu";
	}

    @Override
	public final void execute(int state)
	{
		simulation.getMainFrame().toggleMenuBar();
	}
}
