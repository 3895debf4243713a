/*
 * Lowers airport brightness through the simulation, by 1 for state 0 and by 5 for any other state;
 * setSimulation must have run first.
 */
package app.input.binding;

public final class EnvironmentDarkerBinding extends ActionBinding
{
	public EnvironmentDarkerBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "environmentDarker";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
			simulation.getAirport().adjustBrightness(-1);
		}
		else
		{
			simulation.getAirport().adjustBrightness(-5);
		}
	}
}
