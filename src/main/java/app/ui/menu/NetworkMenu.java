package app.ui.menu;

import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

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
 * Host and join ask for the pilot name, session name or server address, port, password
 * and connection mode; names and port are kept in the application settings.
 */
public final class NetworkMenu implements LocaleListener, ModeListener, ActionListener {

    /** The port of a session while the settings hold none, the same for host and joiner. */
    private static final int DEFAULT_PORT = 7777;

    private MainFrame frame;
    private HeliRenderLoop engine;
    private Menu menu;
    private MenuItem hostItem;
    private MenuItem joinItem;
    private MenuItem chatItem;
    private MenuItem disconnectItem;

    /**
     * The items must be added in this order: host and join, then chat, then disconnect, with
     * separators between the groups. The items are enabled for the current state before this menu
     * listens for changes, so they are right from the start.
     */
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

    /**
     * Only the client and server states count as online; every other state leaves host and join
     * enabled and chat and disconnect disabled.
     */
    public final void onModeChanged(final ConnectionState state) {
        boolean online = state == ConnectionState.ONLINE_CLIENT || state == ConnectionState.ONLINE_SERVER;
        this.hostItem.setEnabled(!online);
        this.joinItem.setEnabled(!online);
        this.chatItem.setEnabled(online);
        this.disconnectItem.setEnabled(online);
    }

    /**
     * The port setting is trimmed and parsed. Text that is not an int, such as an empty string,
     * letters or a number beyond int range, gives DEFAULT_PORT. Any int, including zero or a
     * negative one, is returned as it is.
     */
    private int getPort() {
        try {
            return Integer.parseInt(this.frame.getSettings().getPortName().trim());
        } catch (NumberFormatException ex) {
            return NetworkMenu.DEFAULT_PORT;
        }
    }

    /**
     * Asks for what hosting (session name, public address) or joining (server address) takes, filled from the
     * settings, and stores the names and the port back.
     *
     * @return the fields in the order asked, or null when cancelled
     */
    private JComponent[] ask(final boolean host) {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        ApplicationSettings settings = this.frame.getSettings();
        // An empty port setting shows the default port in the field. Other text is shown as it is
        // stored.
        String port = (settings.getPortName().length() > 0) ? settings.getPortName() : String.valueOf(NetworkMenu.DEFAULT_PORT);
        // The field order is fixed and read by index in actionPerformed: 0 is the session name or
        // server address, 1 the pilot, 2 the port, 3 the password, 4 the mode and 5 the public
        // address box. The joiner's address field always starts empty.
        JComponent[] fields = { new JTextField(host ? settings.getSessionName() : "", 16), new JTextField(settings.getPlayerName()),
                new JTextField(port), new JPasswordField(), new JComboBox(new String[] { bundle.getString("modeTcp"),
                bundle.getString("modeUdp"), bundle.getString("modeTcpUdp"), bundle.getString("modePeerToPeer") }),
                new JCheckBox(bundle.getString("publicAddress")) };
        // There are five labels for six fields; the check box carries its own text, so its row
        // gets an empty label.
        String[] labels = { host ? "sessionName" : "serverAddress", "pilotName", "port", "password", "connectionMode" };
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        // Hosting shows all six rows. Joining stops after the five labelled rows, so the public
        // address box is left out.
        for (int i = 0; i < (host ? fields.length : labels.length); i++) {
            panel.add(new JLabel((i < labels.length) ? bundle.getString(labels[i]) : ""));
            panel.add(fields[i]);
        }
        if (JOptionPane.showConfirmDialog(this.frame, panel, bundle.getString(host ? "hostSession" : "joinSession"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }
        // When joining, field 0 holds the server address, which is not stored.
        if (host) {
            settings.setSessionName(((JTextField) fields[0]).getText());
        }
        settings.setPlayerName(((JTextField) fields[1]).getText());
        // The port is stored as typed; getPort parses it when it is used.
        settings.setPortName(((JTextField) fields[2]).getText());
        return fields;
    }

    public final void actionPerformed(final ActionEvent e) {
        ApplicationSettings settings = this.frame.getSettings();
        if (e.getSource() == this.hostItem) {
            JComponent[] fields = this.ask(true);
            if (fields == null) {
                return;
            }
            LampNode airport = this.engine.getAirport();
            // The combo index is shifted by one, so the four combo entries must follow the order
            // of ConnectionMode from its second constant on. For example, the UDP entry at index 1
            // picks values()[2]. The first constant is never chosen here. Without an airport, null
            // is passed as the descriptor.
            MultiplayerSession.getInstance().hostGame(this.engine, settings.getSessionName(), settings.getPlayerName(), this.getPort(), 0,
                    ((JCheckBox) fields[5]).isSelected(), ConnectionMode.values()[((JComboBox) fields[4]).getSelectedIndex() + 1],
                    new String(((JPasswordField) fields[3]).getPassword()), (airport != null) ? airport.createDescriptor() : null,
                    this.engine.getPendingUtilities(), this.frame.getDefaultIPName(), null);
        } else if (e.getSource() == this.joinItem) {
            JComponent[] fields = this.ask(false);
            // Cancelling gives null fields and so a null address; that return is also what keeps
            // fields[4] from being read when fields is null.
            String address = (fields != null) ? ((JTextField) fields[0]).getText() : null;
            // A blank address also ends the join without a message.
            if (address == null || address.trim().length() == 0) {
                return;
            }
            MultiplayerSession.getInstance().joinGame(this.engine, settings.getPlayerName(), address.trim(), this.getPort(), 0,
                    ConnectionMode.values()[((JComboBox) fields[4]).getSelectedIndex() + 1], new String(((JPasswordField) fields[3]).getPassword()));
        } else if (e.getSource() == this.chatItem) {
            MultiplayerSession.getInstance().showChat();
        } else if (e.getSource() == this.disconnectItem) {
            MultiplayerSession.getInstance().stopWithConfirmation(null);
        }
    }
}
