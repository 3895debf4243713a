package app.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows what is being loaded and how far loading has come.
 */
public final class LoadingDialog extends JDialog implements ProgressListener {

    private JProgressBar bar;

    /**
     * @param owner
     *            the main window
     * @param kind
     *            what is loaded, e.g. "Airport"
     * @param name
     *            the name of what is loaded
     */
    public LoadingDialog(final Frame owner, final String kind, final String name) {
        // Not modal, so the code that loads keeps running while the dialog is shown.
        super(owner, false);
        this.setTitle(kind);
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(kind + ": " + name), BorderLayout.NORTH);
        this.bar = new JProgressBar(0, 100);
        this.bar.setStringPainted(true);
        panel.add(this.bar, BorderLayout.CENTER);
        this.getContentPane().add(panel);
        this.pack();
        // At least 320 pixels wide, so a short name does not give a tiny window.
        this.setSize(Math.max(this.getWidth(), 320), this.getHeight());
        this.setLocationRelativeTo(owner);
    }

    /**
     * Adds the given percentage to the progress.
     */
    public final void advance(final int percent) {
        // Relative: the calls add up, e.g. 30 + 30 + 40 reaches 100. The bar does not go past 100.
        this.bar.setValue(this.bar.getValue() + percent);
        // Painted at once instead of queueing a repaint, so progress shows even while the caller
        // keeps the event thread busy.
        this.bar.paintImmediately(0, 0, this.bar.getWidth(), this.bar.getHeight());
    }
}
