/*
 * Zooms OrbitCamera in by 0.01 for state 0 and by 1 for any other state, a hundredfold larger
 * step.
 */
package app.input.binding;

import app.plasma.registry.OrbitCamera;

public final class ZoomInBinding extends ActionBinding
{
	public ZoomInBinding()
	{			
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "zoom_in";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
			OrbitCamera.getInstance().zoomIn(0.01f);
		}
		else
		{
			OrbitCamera.getInstance().zoomIn(1f);
		}
	}
}
