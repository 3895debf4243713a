/*
 * Builds the Help menu and sends its item clicks to web pages, content download dialogs, the
 * update check, the news dialog and the about box. The constructor creates the items, labels them,
 * sets this object as each one's listener, and lays them out in groups divided by separators.
 * refresh relabels the items from the current resource bundle. actionPerformed tells the items
 * apart by the identity of the event source. Dialog branches pause the simulation through
 * PauseManager before showing a dialog and resume afterwards; URL branches and the about box
 * return early without calling resume.
 */
package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import app.core.AppContext;
import app.core.LocaleListener;
import app.dialogs.HelicopterSelectionDialog;
import app.dialogs.ProfileDialog;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.dialog.AboutDialog;
import app.dialog.StatsDialog;
import app.dialog.UserProfile;
import utils.BrowserLaunch;

public final class HelpMenu implements LocaleListener, ActionListener {

    private MenuItem homepageItem;
    private MenuItem forumItem;
    private MenuItem manualItem;
    private MenuItem orderItem;
    private MenuItem newHelicoptersItem;
    private MenuItem newAirportsItem;
    private MenuItem newScenesItem;
    private MenuItem newFlightsItem;
    private MenuItem newUtilsItem;
    private Menu helpMenu;
    private MenuItem aboutItem;
    private MenuItem newsItem;
    private MenuItem updateItem;
    /**
     * Render loop that is passed to the content and profile dialogs and is asked for the token
     * shown in the about box.
     */
    private HeliRenderLoop engine;
    private MainFrame frame;

    /**
     * Every label except homepage and forum comes from the current bundle. A missing key therefore
     * throws MissingResourceException here, both at construction and on refresh.
     */
    private void updateLabels() {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        helpMenu.setLabel(bundle.getString("help"));
        orderItem.setLabel(bundle.getString("orderMenu"));
        manualItem.setLabel(bundle.getString("userManual"));
        homepageItem.setLabel("FlightSim Homepage");
        forumItem.setLabel("FlightSim Forum");
        newHelicoptersItem.setLabel(bundle.getString("lookForNewHelicopters"));
        newAirportsItem.setLabel(bundle.getString("lookForNewAirports"));
        newScenesItem.setLabel(bundle.getString("lookForNewScenes"));
        newFlightsItem.setLabel(bundle.getString("lookForNewFlights"));
        newUtilsItem.setLabel(bundle.getString("lookForNewUtils"));
        aboutItem.setLabel(bundle.getString("about"));
        newsItem.setLabel(bundle.getString("news"));
        updateItem.setLabel(bundle.getString("updateVersion"));
    }

    public HelpMenu(MainFrame frame, HeliRenderLoop engine) {
        this.frame = frame;
        this.engine = engine;
        helpMenu = new Menu();
        orderItem = new MenuItem();
        manualItem = new MenuItem();
        newHelicoptersItem = new MenuItem();
        newScenesItem = new MenuItem();
        newFlightsItem = new MenuItem();
        newUtilsItem = new MenuItem();
        newAirportsItem = new MenuItem();
        homepageItem= new MenuItem();
        forumItem = new MenuItem();
        aboutItem = new MenuItem();
        newsItem = new MenuItem();
        updateItem = new MenuItem();

        // Labelling must come after all items exist, since updateLabels dereferences every field.
        updateLabels();

        orderItem.addActionListener(this);
        manualItem.addActionListener(this);
        homepageItem.addActionListener(this);
        forumItem.addActionListener(this);
        newHelicoptersItem.addActionListener(this);
        newAirportsItem.addActionListener(this);
        newScenesItem.addActionListener(this);
        newFlightsItem.addActionListener(this);
        newUtilsItem.addActionListener(this);
        aboutItem.addActionListener(this);
        newsItem.addActionListener(this);
        updateItem.addActionListener(this);

        helpMenu.add(manualItem);
        helpMenu.addSeparator();
        helpMenu.add(homepageItem);
        helpMenu.add(forumItem);
        helpMenu.addSeparator();
        helpMenu.add(newHelicoptersItem);
        helpMenu.add(newAirportsItem);
        helpMenu.add(newScenesItem);
        helpMenu.add(newUtilsItem);
        helpMenu.add(newFlightsItem);
        helpMenu.addSeparator();
        helpMenu.add(updateItem);
        helpMenu.addSeparator();
        helpMenu.add(newsItem);
        helpMenu.addSeparator();
        helpMenu.add(aboutItem);

        // Registration with AppContext comes after every field is set, since refresh touches all
        // of them.
        AppContext.getInstance().addListener(this);
    }

    public final Menu getMenu() {
        return helpMenu;
    }

    public final void refresh() {
        updateLabels();
    }

    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == homepageItem) {
            BrowserLaunch.openURL("http://www.flightsim.example");
            return;
        } else if (event.getSource() == forumItem) {
            BrowserLaunch.openURL("http://forum.flightsim-info.example");
            return;
        } else if (event.getSource() == orderItem) {
            // The order and manual pages have a German variant; every other locale, French and
            // Czech included, gets the English page.
            String url = "http://www.flightsim.example/";
            if (AppContext.getInstance().isGerman()) {
                url += "order.shtml";
            } else {
                url += "order_e.shtml";
            }
            BrowserLaunch.openURL(url);
            return;
        } else if (event.getSource() == manualItem) {
            String url = "http://www.flightsim-info.example/help/";
            if (AppContext.getInstance().isGerman()) {
                url += "Bedienungsanleitung.pdf";
            } else {
                url += "UsersManual.pdf";
            }
            BrowserLaunch.openURL(url);
            return;
        } else if (event.getSource() == newHelicoptersItem) {
            // The five content branches differ only in the kind number, 0 through 4, and the frame
            // store passed to HelicopterSelectionDialog. The two trailing true flags are the same
            // in all five.
            PauseManager.getInstance().pause();
            HelicopterSelectionDialog d = new HelicopterSelectionDialog(frame, engine, 0, frame.getAirportStore(),
                true, true);
            d.setVisible(true);
        } else if (event.getSource() == newAirportsItem) {
            PauseManager.getInstance().pause();
            HelicopterSelectionDialog d = new HelicopterSelectionDialog(frame, engine, 1, frame.getHelicopterStore(),
                    true, true);
            d.setVisible(true);
        } else if (event.getSource() == newScenesItem) {
            PauseManager.getInstance().pause();
            HelicopterSelectionDialog d = new HelicopterSelectionDialog(frame, engine, 2, frame.getRecordStore(),
                true, true);
            d.setVisible(true);
        } else if (event.getSource() == newFlightsItem) {
            PauseManager.getInstance().pause();
            HelicopterSelectionDialog d = new HelicopterSelectionDialog(frame, engine, 3, frame.getFlightStore(),
                true, true);
            d.setVisible(true);
        } else if (event.getSource() == newUtilsItem) {
            PauseManager.getInstance().pause();
            HelicopterSelectionDialog d = new HelicopterSelectionDialog(frame, engine, 4, frame.getSceneStore(),
                    true, true);
            d.setVisible(true);
        } else if (event.getSource() == aboutItem) {
            // showAboutDialog pauses the simulation, but this branch returns before the shared
            // resume call at the end.
            showAboutDialog();
            return;
        } else if (event.getSource() == newsItem) {
            PauseManager.getInstance().pause();
            StatsDialog d = new StatsDialog(frame, true);
            d.setVisible(true);
        } else if (event.getSource() == updateItem) {
            PauseManager.getInstance().pause();
            // The profile dialog opens only when checkForUpdates returns true; resume runs in
            // either case.
            if (frame.checkForUpdates()) {
                ProfileDialog d = new ProfileDialog(frame, engine, UserProfile.getInstance());
                d.setVisible(true);
            }
        } else {
            // An unknown source returns without touching PauseManager, so no resume is issued
            // without a pause before it.
            return;
        }
        // Reached only by branches that paused first, and runs once their setVisible call returns.
        PauseManager.getInstance().resume();
    }

    /**
     * Pauses the simulation and passes the engine token to the dialog, leaving resume to the
     * caller.
     */
    public final void showAboutDialog() {
        PauseManager.getInstance().pause();
        AboutDialog d = new AboutDialog(frame, engine.getToken());
        d.setVisible(true);
    }
}
