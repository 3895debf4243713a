/*
 * Resumes through PauseManager for any state, unlike the pause binding, which passes its state on.
 */
package app.input.binding;

import app.plasma.world.PauseManager;

public final class ResumeBinding extends ActionBinding
{
	public ResumeBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "resumeFunction";
	}

    @Override
	public final void execute(int state)
	{
		PauseManager.getInstance().resume();
	}
}
