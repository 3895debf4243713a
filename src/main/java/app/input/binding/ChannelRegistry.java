package app.input.binding;

import app.plasma.world.HeliRenderLoop;

import java.util.Vector;

/**
 * Holds every action binding. The position of a binding in
 * {@link #getBindings()} is its action index, the number that key maps,
 * button assignments and analog buttons store. Repeatable bindings are
 * offered in the keyboard table, stateful ones as button functions.
 */
public final class ChannelRegistry
{
	private static ChannelRegistry instance = null;

	/** All bindings, indexed by action index. */
	private Vector bindings;

	/** Rows of the keyboard table. */
	private Vector actions;

	/** Functions a button or analog button can have. */
	private Vector functions;

	/**
	 * The order of the adds fixes every action index, and stored key maps and button assignments
	 * keep those numbers. Inserting or reordering changes the meaning of saved settings, while
	 * appending keeps them.
	 */
	private ChannelRegistry()
	{
		this.bindings = new Vector();
		this.bindings.add(new ZoomInBinding());
		this.bindings.add(new ZoomOutBinding());
		this.bindings.add(new PauseBinding());
		this.bindings.add(new ResumeBinding());
		this.bindings.add(new TogglePauseBinding());
		this.bindings.add(new ResetBinding());
		this.bindings.add(new RecordBinding());
		this.bindings.add(new PlayBinding());
		this.bindings.add(new IdleUp1Binding());
		this.bindings.add(new IdleUp2Binding());
		this.bindings.add(new AutoRotationBinding());
		this.bindings.add(new TailCrashBinding());
		this.bindings.add(new FreezeViewBinding());
		this.bindings.add(new ToggleHeliOnScreenPositionBinding());
		this.bindings.add(new TogglePositionPointerBinding());
		this.bindings.add(new HidePositionPointerBinding());
		this.bindings.add(new ShowFlightpathBinding());
		this.bindings.add(new ToggleSticksBinding());
		this.bindings.add(new ShowSticksBinding());
		this.bindings.add(new ToggleStatusLineBinding());
		this.bindings.add(new ToggleMenuBinding());
		this.bindings.add(new ToggleColorBinding());
		this.bindings.add(new ToggleTopographyShapeBinding());
		this.bindings.add(new EnvironmentDarkerBinding());
		this.bindings.add(new EnlargeStallMeterBinding());
		this.bindings.add(new ShrinkStallMeterBinding());
		this.bindings.add(new HideStallMeterBinding());
		this.bindings.add(new ShowSlipMeterBinding());
		this.bindings.add(new ShrinkSlipMeterBinding());
		this.bindings.add(new ToggleSideMeterBinding());
		this.bindings.add(new ShrinkSideMeterBinding());
		this.bindings.add(new HideSideMeterBinding());
		this.bindings.add(new ToggleWindMeterBinding());
		this.bindings.add(new ShowWindMeterBinding());
		this.bindings.add(new ShrinkWindMeterBinding());
		this.bindings.add(new TrainingStartStopBinding());
		this.bindings.add(new UnloadCargoBinding());
		this.bindings.add(new AirportSelectionBinding());
		this.bindings.add(new HelicopterSelectionBinding());
		this.bindings.add(new SceneSelectionBinding());
		this.bindings.add(new UtilitySelectionBinding());

		this.actions = new Vector();
		this.functions = new Vector();
		// A binding can be in both lists, one of them or neither. Both keep the order of the
		// bindings.
		for (int i = 0; i < this.bindings.size(); i++)
		{
			ActionBinding binding = (ActionBinding) this.bindings.get(i);
			if (binding.isRepeatable())
				this.actions.add(binding);
			if (binding.isStateful())
				this.functions.add(binding);
		}
	}

	public static ChannelRegistry getInstance()
	{
		if (instance == null)
			instance = new ChannelRegistry();
		return instance;
	}

	/**
	 * Hands the engine to every binding.
	 * @param simulation the engine the bindings act on
	 */
	public final void register(HeliRenderLoop simulation)
	{
		// Must run before any binding acts on the engine.
		for (int i = 0; i < this.bindings.size(); i++)
			((ActionBinding) this.bindings.get(i)).setSimulation(simulation);
	}

	/**
	 * Returns all bindings; the position is the action index.
	 */
	public final Vector getBindings()
	{
		return this.bindings;
	}

	/**
	 * Returns the bindings offered in the keyboard table, one per row.
	 */
	public final Vector getActionList()
	{
		return this.actions;
	}

	/**
	 * Returns the action index of the binding with the given name.
	 * @param name binding name
	 * @return the action index, -1 for "none" or an unknown name
	 */
	public final int indexOf(String name)
	{
		// Returns the first match, so a duplicate name never gets a later index. A null name
		// matches nothing and gives -1.
		for (int i = 0; i < this.bindings.size(); i++)
		{
			if (((ActionBinding) this.bindings.get(i)).getName().equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * Returns the action indices of the given binding names.
	 * @param names binding names
	 * @return action indices, -1 where a name is "none" or unknown
	 */
	public final int[] indicesOf(String[] names)
	{
		int[] indices = new int[names.length];
		for (int i = 0; i < names.length; i++)
			indices[i] = indexOf(names[i]);
		return indices;
	}

	/**
	 * Returns "none" followed by the names of all bindings, so that
	 * action index i is at position i + 1.
	 */
	public final String[] getKeyNames()
	{
		// The offset is one, because position 0 is "none". For example, action index 0 is at
		// position 1, so a chosen position p means action p - 1.
		String[] names = new String[this.bindings.size() + 1];
		names[0] = "none";
		for (int i = 0; i < this.bindings.size(); i++)
			names[i + 1] = ((ActionBinding) this.bindings.get(i)).getName();
		return names;
	}

	/**
	 * Returns the choices for a button: "none" followed by the labels of
	 * the functions, so that function row r is at position r + 1.
	 */
	public final String[] getFunctionNames()
	{
		String[] names = new String[this.functions.size() + 1];
		names[0] = "none";
		for (int i = 0; i < this.functions.size(); i++)
			names[i + 1] = ((ActionBinding) this.functions.get(i)).getLabel();
		return names;
	}

	/**
	 * Returns the action index of a function row.
	 * @param row function row, -1 for none
	 * @return the action index, -1 for none
	 */
	public final int getFunctionId(int row)
	{
		// Only negative rows mean none. A row at or past the number of functions throws from
		// Vector.get.
		if (row < 0)
			return -1;
		return this.bindings.indexOf(this.functions.get(row));
	}

	/**
	 * Returns the function row of an action index.
	 * @param actionIndex action index
	 * @return the function row, -1 if the action is no function
	 */
	public final int functionRowOf(int actionIndex)
	{
		// An index past the last binding throws. Only negative values count as none.
		if (actionIndex < 0)
			return -1;
		return this.functions.indexOf(this.bindings.get(actionIndex));
	}

	/**
	 * Returns the keyboard table row of an action index.
	 * @param actionIndex action index
	 * @return the row, -1 if the action has no row
	 */
	public final int rowOf(int actionIndex)
	{
		if (actionIndex < 0)
			return -1;
		return this.actions.indexOf(this.bindings.get(actionIndex));
	}

	/**
	 * Returns the action index of a keyboard table row.
	 * @param row table row
	 * @return the action index, -1 for a row without action
	 */
	public final int actionAtRow(int row)
	{
		// Unlike rowOf, an out-of-range row gives -1 here instead of throwing.
		if (row < 0 || row >= this.actions.size())
			return -1;
		return this.bindings.indexOf(this.actions.get(row));
	}
}
