/*
 * Passes resize factor 0.99 to ShadowControllerAlt for state 0 and 0.9 for any other state, so the
 * fine step differs from 1 ten times less.
 */
package app.input.binding;

import app.plasma.registry.ShadowControllerAlt;

public final class ShrinkSideMeterBinding extends ActionBinding
{
	public ShrinkSideMeterBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "shrinkSideMeter";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
			ShadowControllerAlt.getInstance().resize(0.99f);
		}
		else
		{
			ShadowControllerAlt.getInstance().resize(0.9f);
		}
	}
}
