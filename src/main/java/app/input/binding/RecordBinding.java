/*
 * Forwards the state unchanged to FlightRecorder.record; repeatable and not stateful, matching the
 * play binding.
 */
package app.input.binding;

import app.plasma.world.FlightRecorder;

public final class RecordBinding extends ActionBinding
{
	public RecordBinding()
	{	
		super(true, false);
	}

    @Override
    public final String getName()
	{
		return "record";
	}

    @Override
	public final void execute(int state)
	{
		FlightRecorder.getInstance().record(state);
	}
}
