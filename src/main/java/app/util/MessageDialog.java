package app.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.core.AppContext;

/**
 * Shows a text with an OK button; the dialog opens itself.
 */
public class MessageDialog extends JDialog implements ActionListener {

    private final JButton okButton;

    public MessageDialog(final Component owner, final String text) {
        this(owner, text, true);
    }

    /**
     * A message that can also be shown without blocking the caller.
     */
    public MessageDialog(final Component owner, final String text, final boolean modal) {
        // A null owner or a window is used as it is; any other component is replaced by the window
        // that contains it, or by null when it has none.
        super((owner == null || owner instanceof Window) ? (Window) owner : SwingUtilities.getWindowAncestor(owner));
        setModal(modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // text must not be null. Each "\n"-separated line gets its own label in a one-column grid,
        // so "a\nb" shows two rows.
        final String[] lines = text.split("\n");
        final JPanel textPanel = new JPanel(new GridLayout(lines.length, 1));
        textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < lines.length; i++) {
            textPanel.add(new JLabel(lines[i]));
        }
        this.okButton = new JButton(AppContext.getInstance().getBundle().getString("buttonOK"));
        this.okButton.addActionListener(this);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(this.okButton);

        getContentPane().add(textPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(this.okButton);
        pack();
        setLocationRelativeTo(owner);
        // Must stay last, after pack() and placement. When the dialog is modal, the constructor
        // returns only once it is closed.
        setVisible(true);
    }

    /**
     * Only the OK button closes the dialog; events from other sources are ignored.
     */
    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.okButton) {
            dispose();
        }
    }
}
