package app.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown while the program starts, with the program name, its
 * version and the start-up progress.
 */
public final class SplashScreen extends JWindow {

    public SplashProgress progress;

    public SplashScreen() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(20, 20, 20, 20)));
        JLabel title = new JLabel("HELI-X", SwingConstants.CENTER);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 36f));
        panel.add(title, BorderLayout.NORTH);
        panel.add(new JLabel(UserProfile.getVersionText(), SwingConstants.CENTER), BorderLayout.CENTER);
        // The bar is given this window so that setActive(false) can dispose of it.
        this.progress = new SplashProgress(this);
        panel.add(this.progress, BorderLayout.SOUTH);
        this.getContentPane().add(panel);
        this.setSize(400, 180);
        // Passing null centres the window on the screen.
        this.setLocationRelativeTo(null);
        // The window is shown from inside the constructor, so creating a splash screen already
        // displays it.
        this.progress.setActive(true);
    }
}
