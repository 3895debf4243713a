/*
 * Forwards the state to Playback.play; flagged repeatable but not stateful, unlike the pause and
 * zoom bindings.
 */
package app.input.binding;

import app.plasma.world.Playback;

public final class PlayBinding extends ActionBinding
{
	public PlayBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "play";
	}

    @Override
	public final void execute(int state)
	{
		Playback.getInstance().play(state);
	}
}
