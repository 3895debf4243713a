/*
 * Single shared handler for menu commands that open the selection dialogs, switch the flight path
 * and ground pointer, and reset a flight. getInstance creates the object lazily. setEngine must be
 * called before the dialog or reset methods, since they read the engine and the frame taken from
 * it. Each dialog method is guarded by its own open flag; it pauses the simulation, shows a
 * CurveSelectionDialog with one of the frame's file lists and stores, and then disposes it.
 * Flight-path changes are written to AppSettings and also shown in a checkbox item once one has
 * been registered.
 */
package app.ui.menu;

import java.awt.CheckboxMenuItem;
import java.util.ResourceBundle;

import app.core.AppContext;
import app.content.selection.CurveSelectionDialog;
import app.training.ui.ControlManager;
import app.scene.marker.GroundPointer;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.plasma.world.PluginLoader;
import app.plasma.world.SimulationState;
import app.util.MessageDialog;
import app.model.LampNode;
import app.settings.AppSettings;

public final class MenuActions {

    private static MenuActions instance;
    private HeliRenderLoop engine;
    private MainFrame frame;
    /**
     * The bundle is fetched once, when the singleton is built, so dialog titles use the locale
     * active at that moment even after a later language change.
     */
    private ResourceBundle bundle;
    /**
     * Per-dialog reentry flags. Each is set before its dialog is shown and cleared after dispose,
     * so asking for the same dialog again while it is up does nothing. Flags not assigned in the
     * constructor start false by Java default.
     */
    private boolean airportDialogOpen;
    private boolean helicopterDialogOpen;
    private boolean sceneDialogOpen;
    private CheckboxMenuItem flightPathItem = null;
    private boolean utilityDialogOpen;
    private boolean loadFlightDialogOpen;

    private MenuActions() {
        bundle = AppContext.getInstance().getBundle();
        airportDialogOpen = false;
        helicopterDialogOpen = false;
        loadFlightDialogOpen = false;
    }

    /**
     * Sets both engine and frame; frame is taken from the engine, so the engine must already have
     * its main frame when this is called.
     */
    public final void setEngine(final HeliRenderLoop engine) {
        this.engine = engine;
        frame = engine.getMainFrame();
    }

    public static MenuActions getInstance() {
        if (instance == null) {
            instance = new MenuActions();
        }
        return instance;
    }

    public final void showAirportSelection() {
        if (!airportDialogOpen) {
            airportDialogOpen = true;
            PauseManager.getInstance().pause();
            LampNode airport;
            String type;
            boolean isSkyBox = false;
            airport = engine.getAirport();
            // The skybox flag is true only for a loaded airport whose type starts with the given
            // prefix. No airport, or a null type, leaves it false.
            if ((airport != null)) {
                type = airport.getType();
                if (type != null) {
                    if (type.startsWith("SkyBox1024")) {
                        isSkyBox = true;
                    }
                }
            }
            final CurveSelectionDialog d = new CurveSelectionDialog(engine, frame, frame, bundle.getString("airportSelection"),
                frame.getAirportFiles(), isSkyBox, false, frame.getHelicopterStore(), true);
            d.setVisible(true);
            // Disposal and the flag reset follow setVisible; nothing in this method resumes the
            // simulation after the pause above.
            d.dispose();
            airportDialogOpen = false;
        }
    }

    public final void showHelicopterSelection() {
        if (!helicopterDialogOpen) {
            helicopterDialogOpen = true;
            // Helicopters can be chosen only once an airport is loaded. Otherwise a message is
            // shown, no pause happens, and the flag is still cleared below.
            if (engine.getAirport() == null) {
                new MessageDialog(frame, bundle.getString("choseAirportFirst"));
            } else {
                PauseManager.getInstance().pause();
                final CurveSelectionDialog d = new CurveSelectionDialog(engine, frame, frame, bundle.getString("helicopterSelection"), frame
                    .getHelicopterFiles(), true, true, frame.getAirportStore(), false);
                d.setVisible(true);
                d.dispose();
            }
            helicopterDialogOpen = false;
        }
    }

    public final void showSceneSelection() {
        if (!sceneDialogOpen) {
            sceneDialogOpen = true;
            PauseManager.getInstance().pause();
            final CurveSelectionDialog d = new CurveSelectionDialog(engine, frame, frame, bundle.getString("sceneSelection"), frame.getSceneFiles(), true,
                false, frame.getRecordStore(), false);
            d.setVisible(true);
            d.dispose();
            sceneDialogOpen = false;
        }
    }

    public final void showLoadFlight() {
        if (!loadFlightDialogOpen) {
            loadFlightDialogOpen = true;
            PauseManager.getInstance().pause();
            final CurveSelectionDialog d = new CurveSelectionDialog(engine, frame, frame, bundle.getString("loadFlight"), frame.getFlightFiles(), true,
                false, frame.getFlightStore(), false);
            d.setVisible(true);
            d.dispose();
            loadFlightDialogOpen = false;
        }
    }

    public final void showUtilitySelection() {
        if (!utilityDialogOpen) {
            utilityDialogOpen = true;
            // Same airport requirement as in helicopter selection, with the same message and no
            // pause.
            if (engine.getAirport() == null) {
                new MessageDialog(frame, bundle.getString("choseAirportFirst"));
            } else {
                PauseManager.getInstance().pause();
                final CurveSelectionDialog d = new CurveSelectionDialog(engine, frame, frame, bundle.getString("utilitySelection"), frame.getObjectFiles(),
                    true, false, frame.getSceneStore(), false);
                d.setVisible(true);
                d.dispose();
            }
            utilityDialogOpen = false;
        }
    }

    /**
     * Flips the flight-path setting, marks the settings as changed, and updates the checkbox if
     * one has been registered.
     */
    public final void toggleFlightPath() {
        if (!AppSettings.getInstance().isFlightPathActive()) {
            AppSettings.getInstance().setFlightPathActive(true);
            AppSettings.getInstance().setChanged(true);
            if (flightPathItem != null) {
                flightPathItem.setState(true);
            }
        } else {
            if (AppSettings.getInstance().isFlightPathActive()) {
                AppSettings.getInstance().setFlightPathActive(false);
                AppSettings.getInstance().setChanged(true);
                if (flightPathItem != null) {
                    flightPathItem.setState(false);
                }
            }
        }
    }

    /**
     * Writes only when the requested state differs from the stored one, so a call that matches the
     * current state leaves the changed flag untouched. For example, setFlightPathActive(true)
     * while the flight path is already active does nothing.
     */
    public final void setFlightPathActive(boolean active) {
        if (active && !AppSettings.getInstance().isFlightPathActive()) {
            AppSettings.getInstance().setFlightPathActive(true);
            AppSettings.getInstance().setChanged(true);
            if (flightPathItem != null) {
                flightPathItem.setState(true);
            }
        } else {
            if (!active && AppSettings.getInstance().isFlightPathActive()) {
                AppSettings.getInstance().setFlightPathActive(false);
                AppSettings.getInstance().setChanged(true);
                if (flightPathItem != null) {
                    flightPathItem.setState(false);
                }
            }
        }
    }

    /**
     * The checkbox is optional; until it is set, flight-path changes reach only AppSettings.
     */
    public final void setFlightPathItem(CheckboxMenuItem item) {
        flightPathItem = item;
    }

    /**
     * Switches based on the pointer's own active state; activation needs the engine, deactivation
     * does not.
     */
    public final void toggleGroundPointer() {
        if (GroundPointer.getInstance().isActive()) {
            GroundPointer.getInstance().deactivate();
        } else {
            GroundPointer.getInstance().activate(engine);
        }
    }

    public final void setGroundPointerActive(boolean active) {
        if (active) {
            GroundPointer.getInstance().activate(engine);
        } else {
            GroundPointer.getInstance().deactivate();
        }
    }

    /**
     * Marks a reset as requested, stops any running trainings, pauses the engine and reloads
     * plugins, in that order.
     */
    public final void resetFlight() {
        SimulationState.getInstance().setResetRequested(true);
        ControlManager.getInstance().stopTrainings();
        engine.setPaused(true);
        PluginLoader.getInstance().reloadPlugins();
    }
}
