package app.input.binding;

import app.ui.menu.MenuActions;

/**
 * Opens the scene choice of the menu; the state passed in is not used.
 */
public final class SceneSelectionBinding extends ActionBinding
{
	public SceneSelectionBinding()
	{
		super(true, false);
	}

    @Override
	public final String getName()
	{
		return "sceneSelection";
	}

    @Override
	public final void execute(int state)
	{
		MenuActions.getInstance().showSceneSelection();
	}
}
