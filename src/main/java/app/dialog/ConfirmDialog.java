package app.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;

/**
 * Modal question with OK and Cancel and, where a key for it is given, a
 * "don't show again" box; title and texts come from the bundle.
 */
public final class ConfirmDialog extends JDialog implements ActionListener {

    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Stays null when no dontShowKey is given; isDontShowAgain is then always false.
     */
    private JCheckBox dontShowBox = null;
    private boolean confirmed = false;

    public ConfirmDialog(final Frame owner, final String titleKey, final String textKey, final String dontShowKey) {
        super(owner, true);
        final ResourceBundle bundle = AppContext.getInstance().getBundle();
        setTitle(bundle.getString(titleKey));
        // Closing by the window button disposes without an action, so confirmed stays false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final JPanel textPanel = new JPanel(new GridLayout(0, 1));
        textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        textPanel.add(new JLabel(bundle.getString(textKey)));
        if (dontShowKey != null) {
            this.dontShowBox = new JCheckBox(bundle.getString(dontShowKey));
            textPanel.add(this.dontShowBox);
        }

        this.okButton = new JButton(bundle.getString("buttonOK"));
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton(bundle.getString("buttonCancel"));
        this.cancelButton.addActionListener(this);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(this.okButton);
        buttonPanel.add(this.cancelButton);

        getContentPane().add(textPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(this.okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    public final void actionPerformed(final ActionEvent e) {
        // Only OK confirms; Cancel and closing the window both leave false.
        this.confirmed = (e.getSource() == this.okButton);
        dispose();
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    public final boolean isDontShowAgain() {
        return (this.dontShowBox != null) && this.dontShowBox.isSelected();
    }
}
