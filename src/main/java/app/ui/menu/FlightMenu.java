/*
 * Builds the record/play menu, keeps its labels in the current locale, and switches its items on
 * and off with the connection mode. Clicks come back to one actionPerformed that tells items apart
 * by identity. It hands the work to MenuActions, SimulationState, the static HeliRenderLoop calls,
 * or, for saving, a modal CurveChooser wrapped in a pause. The instance registers with
 * EventManager and AppContext only at the end of construction, after every item has a label and an
 * enabled state.
 */
package app.ui.menu;

import app.plasma.world.PauseManager;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.SimulationState;
import app.core.AppContext;
import app.core.LocaleListener;
import app.file.chooser.CurveChooser;
import app.file.chooser.CurveType;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.mode.ModeListener;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Manages the record/play menu
 */
public final class FlightMenu implements LocaleListener, ModeListener, ActionListener {
    private MainFrame mainFrame;
    private Menu recordMenu;
    private MenuItem loadFlightItem;
    private MenuItem saveFlightItem;
    private MenuItem playControlItem;
    private MenuItem playStopItem;
    private MenuItem recordStopItem;

    private HeliRenderLoop simulation;
    private ResourceBundle messages;

    /**
     * Fetches the bundle from AppContext anew on every call, so labels follow the latest locale.
     * The fetched bundle is also kept in messages.
     */
    private void refreshLabels() {
        this.messages = AppContext.getInstance().getBundle();
        this.recordMenu.setLabel(this.messages.getString("recordPlay"));
        this.loadFlightItem.setLabel(this.messages.getString("loadFlight"));
        this.saveFlightItem.setLabel(this.messages.getString("saveFlight"));
        this.playControlItem.setLabel(this.messages.getString("playControl"));
        this.recordStopItem.setLabel(this.messages.getString("recordStop"));
        this.playStopItem.setLabel(this.messages.getString("playStop"));
    }

    public FlightMenu(MainFrame mainFrame, HeliRenderLoop simulation) {
        this.mainFrame = mainFrame;
        this.simulation = simulation;
        this.recordMenu = new Menu();
        this.loadFlightItem = new MenuItem();
        this.saveFlightItem = new MenuItem();
        this.playControlItem = new MenuItem();
        this.playStopItem = new MenuItem();
        this.recordStopItem = new MenuItem();
        // Runs only after all six components exist, because it labels every one of them.
        this.refreshLabels();
        this.loadFlightItem.addActionListener(this);
        this.saveFlightItem.addActionListener(this);
        this.playControlItem.addActionListener(this);
        this.recordStopItem.addActionListener(this);
        this.playStopItem.addActionListener(this);
        // Menu order is load and save, a separator, record-stop and play-stop, a separator, then
        // play control.
        this.recordMenu.add(this.loadFlightItem);
        this.recordMenu.add(this.saveFlightItem);
        this.recordMenu.addSeparator();
        this.recordMenu.add(this.recordStopItem);
        this.recordMenu.add(this.playStopItem);
        this.recordMenu.addSeparator();
        this.recordMenu.add(this.playControlItem);
        // Starts in the default enabled state before any mode change arrives.
        this.updateEnabled();
        EventManager.getInstance().addListener(this);
        AppContext.getInstance().addListener(this);
    }

    public final Menu getMenu() {
        return this.recordMenu;
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.loadFlightItem) {
            MenuActions.getInstance().showLoadFlight();
        } else if (e.getSource() == this.playControlItem) {
            SimulationState.getInstance().showPlayControl(this.mainFrame);
        } else if (e.getSource() == this.playStopItem) {
            HeliRenderLoop.stopPlayback(false, false);
        } else if (e.getSource() == this.recordStopItem) {
            HeliRenderLoop.stopRecording();
        } else if (e.getSource() == this.saveFlightItem) {
            // The pause covers the whole time the modal chooser is open. Resume runs whether or
            // not a name came back, so the two calls stay paired.
            PauseManager.getInstance().pause();
            CurveChooser chooser = new CurveChooser(this.mainFrame, this.simulation, CurveType.FLIGHT);
            chooser.setVisible(true);
            String name = chooser.getName();
            // A null name skips saving; otherwise the name and the chooser's comment go to the
            // main frame.
            if (name != null) {
                System.out.println("Saving flight to " + name);
                this.mainFrame.saveFlight(name, chooser.getComment());
            }
            PauseManager.getInstance().resume();
        }
    }

    /**
     * Default state for modes other than VIDEO and the two online modes: only loading and stopping
     * a recording are enabled.
     */
    private void updateEnabled() {
        this.loadFlightItem.setEnabled(true);
        this.saveFlightItem.setEnabled(false);
        this.playControlItem.setEnabled(false);
        this.playStopItem.setEnabled(false);
        this.recordStopItem.setEnabled(true);
    }

    /**
     * VIDEO enables all five items, both online modes disable all five, and every other mode falls
     * back to updateEnabled.
     */
    public final void onModeChanged(ConnectionState mode) {
        if (mode == ConnectionState.VIDEO) {
            this.loadFlightItem.setEnabled(true);
            this.saveFlightItem.setEnabled(true);
            this.playControlItem.setEnabled(true);
            this.playStopItem.setEnabled(true);
            this.recordStopItem.setEnabled(true);
        } else if (mode == ConnectionState.ONLINE_CLIENT || mode == ConnectionState.ONLINE_SERVER) {
            this.loadFlightItem.setEnabled(false);
            this.saveFlightItem.setEnabled(false);
            this.playControlItem.setEnabled(false);
            this.playStopItem.setEnabled(false);
            this.recordStopItem.setEnabled(false);
        } else {
            this.updateEnabled();
        }
    }

    /**
     * Re-reads every label from the bundle AppContext currently holds.
     */
    public final void refresh() {
        this.refreshLabels();
    }
}
