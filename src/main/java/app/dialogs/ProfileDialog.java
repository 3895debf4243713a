package app.dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.dialog.UserProfile;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.MainFrame;
import utils.BrowserLaunch;

/**
 * Shown when a newer version is available: the user's profile and the way to
 * the download page.
 */
public final class ProfileDialog extends JDialog implements ActionListener {

    private JButton downloadButton;
    private JButton closeButton;

    public ProfileDialog(final MainFrame owner, final HeliRenderLoop engine, final UserProfile profile) {
        super(owner, "Update", true);
        // A null or empty name shows as "not registered". The shown UserProfile always returns an
        // empty name.
        String user = UserProfile.getUserName();
        if (user == null || user.length() == 0) {
            user = "not registered";
        }
        JPanel text = new JPanel(new GridLayout(0, 1));
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        text.add(new JLabel("A newer version of HELI-X is available."));
        text.add(new JLabel("Installed: " + UserProfile.getVersionText()));
        text.add(new JLabel("User: " + user));
        this.downloadButton = new JButton("Download page");
        this.downloadButton.addActionListener(this);
        this.closeButton = new JButton("OK");
        this.closeButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(this.downloadButton);
        buttons.add(this.closeButton);
        this.getContentPane().add(text, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter closes the dialog without opening the page.
        this.getRootPane().setDefaultButton(this.closeButton);
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.downloadButton) {
            // After the page is opened the code falls through to dispose, so both buttons close
            // the dialog.
            BrowserLaunch.openURL("http://www.flightsim.example");
        }
        this.dispose();
    }
}
