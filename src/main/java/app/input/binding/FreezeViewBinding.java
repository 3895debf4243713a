/*
 * Only state 1 freezes CameraMode; any other value, 0 or not, calls setMode(0) instead, so both
 * outcomes come from one binding.
 */
package app.input.binding;

import app.plasma.world.CameraMode;

public final class FreezeViewBinding extends ActionBinding
{
	public FreezeViewBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "freezeViewFunction";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 1)
		{
			CameraMode.getInstance().freeze();
		}
		else
		{
			CameraMode.getInstance().setMode(0);
		}
	}
}
