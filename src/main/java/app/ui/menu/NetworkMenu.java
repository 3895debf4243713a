package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import app.core.AppContext;
import app.core.LocaleListener;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.mode.ModeListener;
import app.model.LampNode;
import app.multiplayer.ConnectionMode;
import app.multiplayer.MultiplayerSession;
import app.plasma.world.HeliRenderLoop;
import app.settings.ApplicationSettings;

/**
 * The multiplayer menu: host a session, join one, open the chat and leave.
 * Player name, session name and port come from the application settings.
 */
public final class NetworkMenu implements LocaleListener, ModeListener, ActionListener {

    private MainFrame frame;
    private HeliRenderLoop engine;
    private Menu menu;
    private MenuItem hostItem;
    private MenuItem joinItem;
    private MenuItem chatItem;
    private MenuItem disconnectItem;

    public NetworkMenu(final MainFrame frame, final HeliRenderLoop engine) {
        this.frame = frame;
        this.engine = engine;
        this.menu = new Menu();
        this.hostItem = new MenuItem();
        this.joinItem = new MenuItem();
        this.chatItem = new MenuItem();
        this.disconnectItem = new MenuItem();
        this.refreshLabels();
        this.hostItem.addActionListener(this);
        this.joinItem.addActionListener(this);
        this.chatItem.addActionListener(this);
        this.disconnectItem.addActionListener(this);
        this.menu.add(this.hostItem);
        this.menu.add(this.joinItem);
        this.menu.addSeparator();
        this.menu.add(this.chatItem);
        this.menu.addSeparator();
        this.menu.add(this.disconnectItem);
        this.onModeChanged(EventManager.getInstance().getState());
        EventManager.getInstance().addListener(this);
        AppContext.getInstance().addListener(this);
    }

    private void refreshLabels() {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        this.menu.setLabel(bundle.getString("multiplayer"));
        this.hostItem.setLabel(bundle.getString("hostSession"));
        this.joinItem.setLabel(bundle.getString("joinSession"));
        this.chatItem.setLabel(bundle.getString("chat"));
        this.disconnectItem.setLabel(bundle.getString("disconnect"));
    }

    public final Menu getMenu() {
        return this.menu;
    }

    public final void refresh() {
        this.refreshLabels();
    }

    public final void onModeChanged(final ConnectionState state) {
        boolean online = state == ConnectionState.ONLINE_CLIENT || state == ConnectionState.ONLINE_SERVER;
        this.hostItem.setEnabled(!online);
        this.joinItem.setEnabled(!online);
        this.chatItem.setEnabled(online);
        this.disconnectItem.setEnabled(online);
    }

    private int getPort() {
        try {
            return Integer.parseInt(this.frame.getSettings().getPortName().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public final void actionPerformed(final ActionEvent e) {
        ApplicationSettings settings = this.frame.getSettings();
        if (e.getSource() == this.hostItem) {
            LampNode airport = this.engine.getAirport();
            MultiplayerSession.getInstance().hostGame(this.engine, settings.getSessionName(), settings.getPlayerName(), this.getPort(), 0,
                    false, ConnectionMode.TCP_CLIENT_SERVER, "", (airport != null) ? airport.createDescriptor() : null,
                    this.engine.getPendingUtilities(), this.frame.getLastIp(), null);
        } else if (e.getSource() == this.joinItem) {
            String address = JOptionPane.showInputDialog(this.frame, AppContext.getInstance().getBundle().getString("serverAddress"));
            if (address == null || address.trim().length() == 0) {
                return;
            }
            MultiplayerSession.getInstance().joinGame(this.engine, settings.getPlayerName(), address.trim(), this.getPort(), 0,
                    ConnectionMode.TCP_CLIENT_SERVER, "");
        } else if (e.getSource() == this.chatItem) {
            MultiplayerSession.getInstance().showChat();
        } else if (e.getSource() == this.disconnectItem) {
            MultiplayerSession.getInstance().stopWithConfirmation(null);
        }
    }
}
