package app.plasma.world;

import app.model.Helicopter;
import app.multiplayer.MultiplayerSession;
import app.multiplayer.PilotEntry;

import java.util.Vector;

/**
 * Keeps the helicopter the camera and the HUD look at (the own one, the one of the replayed flight or the one of a
 * pilot of the session) and hands it to the plugins that follow it.
 */
public final class PluginLoader {

	/**
	 * Negative codes; any value of zero or above is a pilot id.
	 */
	private static final int OWN = -1;
	private static final int VIDEO = -2;
	private static PluginLoader instance = null;
	private HeliRenderLoop engine = null;
	private final Vector plugins = new Vector();
	private int selection = PluginLoader.OWN;

	private PluginLoader() {
	}

	public static PluginLoader getInstance() {
		if (PluginLoader.instance == null) {
			PluginLoader.instance = new PluginLoader();
		}
		return PluginLoader.instance;
	}

	public final void setEngine(final HeliRenderLoop engine) {
		this.engine = engine;
	}

	/**
	 * Adds a plugin; those that follow a helicopter (Persistable) get the selected one.
	 *
	 * @param plugin
	 *            the plugin
	 */
	public final void addPlugin(final Object plugin) {
		// The plugin gets a target only on the next reloadPlugins.
		this.plugins.add(plugin);
	}

	/**
	 * Hands the selected helicopter to all plugins.
	 */
	public static void loadAll() {
		PluginLoader.getInstance().reloadPlugins();
	}

	/**
	 * Hands the selected helicopter to all plugins again.
	 */
	public final void reloadPlugins() {
		final Helicopter selected = this.getSelected();
		// Hands out from a copy, so a plugin added meanwhile does not disturb the loop.
		final Object[] list = this.plugins.toArray();
		for (int i = 0; i < list.length; i++) {
			// Plugins that are not Persistable are kept but never get a target.
			if (list[i] instanceof Persistable) {
				((Persistable) list[i]).setTarget(selected);
			}
		}
	}

	/**
	 * Goes back to the own helicopter, after it was loaded or unloaded.
	 */
	public final void unloadPlugin() {
		// Same as selectOwnHelicopter.
		this.selection = PluginLoader.OWN;
		this.reloadPlugins();
	}

	/**
	 * Gets the selected helicopter.
	 *
	 * @return the helicopter, or null
	 */
	public final Helicopter getSelected() {
		if (this.selection == PluginLoader.VIDEO) {
			return SimulationState.getInstance().getHelicopter();
		}
		if (this.selection >= 0) {
			// The pilots are keyed by Short, so the id is cut to a short to find them.
			final PilotEntry pilot = (PilotEntry) MultiplayerSession.getInstance().getPilots().get(Short.valueOf((short) this.selection));
			// A pilot who has left gives a null target.
			return pilot != null ? pilot.helicopter : null;
		}
		// The own helicopter, or null before an engine is set.
		return this.engine != null ? this.engine.getSelectedHelicopter() : null;
	}

	public final void selectOwnHelicopter() {
		this.selection = PluginLoader.OWN;
		this.reloadPlugins();
	}

	/**
	 * Selects the helicopter of the replayed flight.
	 */
	public final void selectVideoHelicopter() {
		this.selection = PluginLoader.VIDEO;
		this.reloadPlugins();
	}

	/**
	 * Selects the helicopter of a pilot of the session.
	 *
	 * @param pilotId
	 *            the pilot's id
	 */
	public final void selectHelicopter(final int pilotId) {
		this.selection = pilotId;
		this.reloadPlugins();
	}
}
