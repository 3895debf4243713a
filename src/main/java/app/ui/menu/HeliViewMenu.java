/*
 * Builds and maintains an AWT View menu for the helicopter scene: zoom items, a freeze toggle, a
 * three-way on-screen position choice, overlay and status-line toggles, and a Look At submenu
 * listing remote pilots. The constructor creates every item, labels it from the current resource
 * bundle, registers this object as the action or item listener, and subscribes to mode,
 * multiplayer and locale notifications. Menu events are told apart by comparing the event source
 * with the stored item references, then forwarded to camera, overlay and plugin singletons. Mode
 * and server notifications rebuild the tail of the Look At submenu, whose first two entries are
 * fixed.
 */
package app.ui.menu;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import app.core.AppContext;
import app.core.LocaleListener;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.mode.ModeListener;
import app.joystick.KeyCodes;
import app.scene.marker.GroundPointer;
import app.plasma.registry.HudOverlay;
import app.plasma.registry.LightController;
import app.plasma.registry.OrbitCamera;
import app.plasma.registry.ShadowController;
import app.plasma.registry.ShadowControllerAlt;
import app.plasma.registry.WindMeter;
import app.plasma.world.CameraMode;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PluginLoader;
import app.multiplayer.MultiplayerSession;
import app.multiplayer.PilotEntry;
import app.multiplayer.PlayerInfo;

/**
 * One instance is the listener for all of its own items, so each handler must identify the item by
 * reference before acting.
 */
public final class HeliViewMenu implements LocaleListener, ModeListener,
        ActionListener, ItemListener {

    /**
     * Owning frame; used here only to show or hide the status line.
     */
    private MainFrame frame;
    private MenuItem zoomInItem;
    private Menu viewMenu;
    private MenuItem zoomOutItem;
    private Menu lookAtMenu;
    private Vector serverItems;
    private MenuItem yourHeliItem;
    private MenuItem videoHeliItem;
    private CheckboxMenuItem freezeViewItem;
    private CheckboxMenuItem showPointerItem;
    private CheckboxMenuItem showFlightpathItem;
    private CheckboxMenuItem showSticksItem;
    private CheckboxMenuItem showStallMeterItem;
    private CheckboxMenuItem showSlipMeterItem;
    private CheckboxMenuItem showSideMeterItem;
    private CheckboxMenuItem showWindMeterItem;
    private CheckboxMenuItem showStatusLineItem;
    /**
     * Submenu whose three checkboxes act as a radio group; see itemStateChanged and selectView.
     */
    private Menu heliOnScreenMenu;
    private CheckboxMenuItem centerViewItem;
    private CheckboxMenuItem lowViewItem;
    private CheckboxMenuItem lowerViewItem;

    /**
     * Reads every label from the bundle that is current at call time, so it runs from the
     * constructor and again from refresh() after a locale change. It dereferences every item
     * field, so all of them must already exist. The zoom labels go through updateZoomLabels so
     * they also carry their key names.
     */
    private void refreshLabels() {

        ResourceBundle bundle = AppContext.getInstance().getBundle();
        viewMenu.setLabel(bundle.getString("view"));
        lookAtMenu.setLabel(bundle.getString("lookAt"));
        yourHeliItem.setLabel(bundle.getString("yourHeli"));
        videoHeliItem.setLabel(bundle.getString("videoHeli"));
        freezeViewItem.setLabel(bundle.getString("freezeView"));
        showPointerItem.setLabel(bundle.getString("showPointer"));
        showFlightpathItem.setLabel(bundle.getString("showFlightpath"));
        showSticksItem.setLabel(bundle.getString("showSticks"));
        updateZoomLabels();
        showStallMeterItem.setLabel(bundle.getString("showStallMeter"));
        showSlipMeterItem.setLabel(bundle.getString("showSlipMeter"));
        showSideMeterItem.setLabel(bundle.getString("showSideMeter"));
        showWindMeterItem.setLabel(bundle.getString("showWindMeter"));
        showStatusLineItem.setLabel(bundle.getString("showStatusLine"));
        
        heliOnScreenMenu.setLabel(bundle.getString("heliOnScreen"));
        centerViewItem.setLabel(bundle.getString("centerView"));
        lowViewItem.setLabel(bundle.getString("lowView"));
        lowerViewItem.setLabel(bundle.getString("lowerView"));
    };

    /**
     * Appends the bound key's display name in brackets to each zoom label, e.g. a "zoomIn" text of
     * "Zoom in" and a key named "+" give "Zoom in [+]". Being public, it can be called alone to
     * rebuild just these two labels without reloading the other texts.
     */
    public final void updateZoomLabels() {

        ResourceBundle bundle = AppContext.getInstance().getBundle();

        zoomInItem.setLabel(bundle.getString("zoomIn") + " ["
                + KeyCodes.getInstance().keyName(MainFrame.zoomInKey) + "]");
        zoomOutItem.setLabel(bundle.getString("zoomOut") + " ["
                + KeyCodes.getInstance().keyName(MainFrame.zoomOutKey) + "]");
    };

    public HeliViewMenu(MainFrame frame, HeliRenderLoop renderLoop) {
        this.frame = frame;
        viewMenu = new Menu();
        this.zoomInItem = new MenuItem();
        this.zoomOutItem = new MenuItem();
        this.lookAtMenu = new Menu();
        this.freezeViewItem = new CheckboxMenuItem();
        this.showPointerItem = new CheckboxMenuItem();
        // The pointer and flight-path checkboxes are also passed to GroundPointer and MenuActions,
        // so those objects receive the same item this menu shows.
        GroundPointer.getInstance().setToggleItem(showPointerItem);
        this.showFlightpathItem = new CheckboxMenuItem();
        MenuActions.getInstance().setFlightPathItem(showFlightpathItem);
        this.showSticksItem = new CheckboxMenuItem();
        this.showStallMeterItem = new CheckboxMenuItem();
        this.showSlipMeterItem = new CheckboxMenuItem();
        this.showSideMeterItem = new CheckboxMenuItem();
        this.showWindMeterItem = new CheckboxMenuItem();
        this.showStatusLineItem = new CheckboxMenuItem();
        this.serverItems = new Vector();
        this.yourHeliItem = new MenuItem();
        this.videoHeliItem = new MenuItem();
        this.heliOnScreenMenu = new Menu();
        this.centerViewItem = new CheckboxMenuItem();
        this.lowViewItem = new CheckboxMenuItem();
        this.lowerViewItem = new CheckboxMenuItem();

        // Must follow the creation of every item, because refreshLabels touches all of them.
        refreshLabels();
        zoomInItem.addActionListener(this);
        zoomOutItem.addActionListener(this);
        yourHeliItem.addActionListener(this);
        videoHeliItem.addActionListener(this);
        freezeViewItem.addItemListener(this);
        showPointerItem.addItemListener(this);
        showFlightpathItem.addItemListener(this);
        showSticksItem.addItemListener(this);
        showStallMeterItem.addItemListener(this);
        showSlipMeterItem.addItemListener(this);
        showSideMeterItem.addItemListener(this);
        showWindMeterItem.addItemListener(this);
        showStatusLineItem.addItemListener(this);
        centerViewItem.addItemListener(this);
        lowViewItem.addItemListener(this);
        lowerViewItem.addItemListener(this);
        viewMenu.add(zoomInItem);
        viewMenu.add(zoomOutItem);
        viewMenu.addSeparator();
        viewMenu.add(freezeViewItem);
        heliOnScreenMenu.add(centerViewItem);
        // The centre position is the initial choice; AWT's setState raises no ItemEvent, so
        // selectView is not called and the camera tilt is not set here.
        centerViewItem.setState(true);
        heliOnScreenMenu.add(lowViewItem);
        heliOnScreenMenu.add(lowerViewItem);
        viewMenu.add(heliOnScreenMenu);
        viewMenu.addSeparator();
        viewMenu.add(showPointerItem);
        viewMenu.add(showFlightpathItem);
        viewMenu.addSeparator();
        viewMenu.add(showSticksItem);
        viewMenu.add(showStallMeterItem);
        viewMenu.add(showSlipMeterItem);
        viewMenu.add(showSideMeterItem);
        viewMenu.add(showWindMeterItem);
        viewMenu.addSeparator();
        viewMenu.add(showStatusLineItem);
        viewMenu.addSeparator();
        // Your-heli and video-heli take indexes 0 and 1 of Look At; the server code relies on this
        // layout when it decides which entries to delete or keep.
        lookAtMenu.add(yourHeliItem);
        lookAtMenu.add(videoHeliItem);
        viewMenu.add(lookAtMenu);
        // Registration comes after the menu is fully built, so notifications from these three
        // sources find every item in place.
        EventManager.getInstance().addListener(this);
        MultiplayerSession.getInstance().addListener(this);
        AppContext.getInstance().addListener(this);
    };

    public final Menu getViewMenu() {
        return viewMenu;
    };

    // ActionListener
    public final void actionPerformed(ActionEvent actionEvent) {
        // Sources are compared by reference; the first match handles the event and returns.
        if (actionEvent.getSource() == zoomInItem) {
            OrbitCamera.getInstance().zoomIn(1.0f);
            return;
        }
        if (actionEvent.getSource() == zoomOutItem) {
            OrbitCamera.getInstance().zoomOut(1.0f);
            return;
        }
        if (actionEvent.getSource() == showSticksItem) {
            HudOverlay.getInstance().requestShow();
            return;
        }
        if (actionEvent.getSource() == yourHeliItem) {
            PluginLoader.getInstance().selectOwnHelicopter();
            return;
        }
        if (actionEvent.getSource() == videoHeliItem) {
            PluginLoader.getInstance().selectVideoHelicopter();
            return;
        }
        // remote helicopter = MenuItem, whose name = pilot ID
        int pilotId = Integer.parseInt(((MenuItem) actionEvent.getSource()).getName());
        PluginLoader.getInstance().selectHelicopter(pilotId);
    }; // ActionListener

    // ItemListener (View menu items)
    public final void itemStateChanged(ItemEvent itemEvent) {
        // Checking freeze switches the camera to mode 2; unchecking clears the camera mode.
        if (itemEvent.getSource() == freezeViewItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                CameraMode.getInstance().setMode(2);
            } else {
                CameraMode.getInstance().clear();
            }
            return;
        }
        if (itemEvent.getSource() == showPointerItem) {
            // The event's new state is not passed on here; MenuActions is only told to toggle.
            MenuActions.getInstance().toggleGroundPointer();
            return;
        }
        if (itemEvent.getSource() == showFlightpathItem) {
            MenuActions.getInstance().toggleFlightPath();
            return;
        }
        if (itemEvent.getSource() == showSticksItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                HudOverlay.getInstance().requestShow();
            } else {
                HudOverlay.getInstance().requestHide();
            }
            return;
        }
        // Each overlay toggle maps SELECTED to requestShow and DESELECTED to requestHide on its
        // own singleton.
        if (itemEvent.getSource() == showStallMeterItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                LightController.getInstance().requestShow();
            } else {
                LightController.getInstance().requestHide();
            }
            return;
        }
        if (itemEvent.getSource() == showSlipMeterItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                ShadowController.getInstance().requestShow();
            } else {
                ShadowController.getInstance().requestHide();
            }
            return;
        }
        if (itemEvent.getSource() == showSideMeterItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                ShadowControllerAlt.getInstance().requestShow();
            } else {
                ShadowControllerAlt.getInstance().requestHide();
            }
            return;
        }
        if (itemEvent.getSource() == showWindMeterItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                WindMeter.getInstance().requestShow();
            } else {
                WindMeter.getInstance().requestHide();
            }
            return;
        }
        if (itemEvent.getSource() == showStatusLineItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                frame.setStatusVisible(true);
            } else {
                frame.setStatusVisible(false);
            }
            return;
        }
        // Checking a position calls selectView with 0, 1 or 2. Clicking the already-checked
        // position unchecks it, so it is set back to checked, keeping exactly one of the three
        // selected.
        if (itemEvent.getSource() == centerViewItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                selectView(0);
            } else {
                centerViewItem.setState(true);
            }
            return;
        }
        if (itemEvent.getSource() == lowViewItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                selectView(1);
            } else {
                lowViewItem.setState(true);
            }
            return;
        }
        if (itemEvent.getSource() == lowerViewItem) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                selectView(2);
            } else {
                lowerViewItem.setState(true);
            }
            return;
        }
    }; // ItemListener

    /**
     * Checks the item for the given level and unchecks the other two, then passes the level to the
     * orbit camera tilt: 0 centre, 1 low, 2 lower. Any other value leaves the checkboxes as they
     * are but is still forwarded to setTiltLevel. Because setState raises no ItemEvent, this does
     * not re-enter itemStateChanged.
     */
    public final void selectView(int level) {
        switch (level) {
            case 0:
                centerViewItem.setState(true);
                lowerViewItem.setState(false);
                lowViewItem.setState(false);
                break;
            case 1:
                centerViewItem.setState(false);
                lowerViewItem.setState(false);
                lowViewItem.setState(true);
                break;
            case 2:
                centerViewItem.setState(false);
                lowerViewItem.setState(true);
                lowViewItem.setState(false);
                break;
            default:
                // nothing
                break;
        }
        app.plasma.registry.OrbitCamera.getInstance().setTiltLevel(level);
    }

    /**
     * Rebuilds the pilot entries of Look At. Entries at index 3 and above are deleted, keeping
     * your-heli, video-heli and the separator that onModeChanged places at index 2.
     */
    private void refreshServerItems() {

        // delete old server items:
        for (int i = lookAtMenu.getItemCount() - 1; i > 2; i--) {
            lookAtMenu.remove(i);
        }

        // add a menu item for each pilot entry:
        HashMap pilotMap = null;
        // The return comes after the deletion, so a disconnected session leaves only the first
        // three entries and adds none.
        if (MultiplayerSession.getInstance().isConnected()) {
            pilotMap = MultiplayerSession.getInstance().getPilots();
        } else {
            return;
        }
        if (pilotMap != null) {
            // Entries appear in HashMap iteration order, not sorted by name or id.
            Iterator mapIter = pilotMap.entrySet().iterator();
            while (mapIter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) mapIter.next();
                PilotEntry pilot = (PilotEntry) mapEntry.getValue();
                PlayerInfo info = pilot.info;
                // Pilots with a null player or helicopter name, and pilots marked hidden, get no
                // entry.
                if ((info.getPlayerName() != null)
                        && (info.getHelicopterName() != null)
                        && (pilot.hidden == false)) {
                    // The label is the trimmed player name with the trimmed helicopter name in
                    // parentheses, e.g. " Pilot " and "Heli" give "Pilot (Heli)".
                    MenuItem newMenuItem
                            = new MenuItem(info.getPlayerName().trim()
                            + " (" + info.getHelicopterName().trim() + ")");
                    // The id is stored as the component name so actionPerformed can parse it back;
                    // with this object as listener, clicks reach the fallback branch there.
                    newMenuItem.setName("" + info.getId());// user data hack ;-)
                    newMenuItem.addActionListener(this);
                    lookAtMenu.add(newMenuItem);
                };
            } // while
        } // if
    }; // refreshServerItems()

    /**
     * Resets Look At to its offline layout: own helicopter enabled, video helicopter disabled, and
     * every entry from index 2 on removed, including the separator and all pilot entries.
     */
    private void clearServerItems() {

        yourHeliItem.setEnabled(true);
        videoHeliItem.setEnabled(false);
        for (int i = lookAtMenu.getItemCount() - 1; i > 1; i--) {
            lookAtMenu.remove(i);
        }
        serverItems.removeAllElements();

    }

    // ModeListener
    public final void onModeChanged(ConnectionState stateId) {
        // In video mode both fixed entries are enabled and everything after them is removed, which
        // leaves the video item usable, unlike clearServerItems.
        if (stateId == ConnectionState.VIDEO) {
            yourHeliItem.setEnabled(true);
            videoHeliItem.setEnabled(true);
            for (int i = lookAtMenu.getItemCount() - 1; i > 1; i--) {
                lookAtMenu.remove(i);
            }
            serverItems.removeAllElements();
        } else if ((stateId == ConnectionState.ONLINE_SERVER)
                || (stateId == ConnectionState.ONLINE_CLIENT)) {
            // Order matters: clearing first removes any old separator, so the new one lands at
            // index 2, the one index above the fixed entries that refreshServerItems keeps.
            clearServerItems();
            lookAtMenu.addSeparator();
            refreshServerItems();
        } else {
            // Any other state returns to the offline layout.
            clearServerItems();
        }
    }

    /**
     * Rebuilds only the pilot entries; while online it depends on onModeChanged having put the
     * separator at index 2, since that index is never removed here.
     */
    public final void onServersChanged() {
        refreshServerItems();
    }

    // LocaleListener
    public final void refresh() {
        // On a locale change every item is relabelled, zoom labels included.
        refreshLabels();
    }; // LocaleListener

    /**
     * These setters change only the checkbox mark; since setState raises no ItemEvent, the
     * matching overlay or status line is not shown or hidden by these calls.
     */
    public final void setShowSticks(boolean selected) {
        showSticksItem.setState(selected);
    }

    public final void setShowStallMeter(boolean selected) {
        showStallMeterItem.setState(selected);
    }

    public final void setShowSlipMeter(boolean selected) {
        showSlipMeterItem.setState(selected);
    }

    public final void setShowSideMeter(boolean selected) {
        showSideMeterItem.setState(selected);
    }

    public final void setShowWindMeter(boolean selected) {
        showWindMeterItem.setState(selected);
    }

    public final void setShowStatusLine(boolean selected) {
        showStatusLineItem.setState(selected);
    }

}
