/*
 * Zooms OrbitCamera out by 0.01 when state is 0 and by 1 otherwise, mirroring the zoom in
 * binding's amounts.
 */
package app.input.binding;

import app.plasma.registry.OrbitCamera;

public final class ZoomOutBinding extends ActionBinding
{
	public ZoomOutBinding()
	{
		super(true, true);
	}

    @Override
	public final String getName()
	{
		return "zoom_out";
	}

    @Override
	public final void execute(int state)
	{
		if (state == 0)
		{
			OrbitCamera.getInstance().zoomOut(0.01f);
		}
		else
		{
			OrbitCamera.getInstance().zoomOut(1f);
		}
	}
}
