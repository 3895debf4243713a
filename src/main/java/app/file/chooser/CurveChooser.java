package app.file.chooser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.MainFrame;

/**
 * Modal "save as" dialog: asks for the name and a comment of a scene, a
 * flight or a stick curve.
 */
public final class CurveChooser extends JDialog implements ActionListener {

    private JTextField nameField;
    private JTextArea commentArea;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * The name stays null until OK is pressed with a non-blank name. Cancel and closing the window
     * leave it null.
     */
    private String chosenName = null;

    public CurveChooser(final MainFrame owner, final HeliRenderLoop engine, final CurveType type) {
        // The dialog is modal: setVisible(true) blocks until dispose, so the caller reads getName
        // and getComment afterwards.
        super(owner, true);
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        this.setTitle(bundle.getString(type.getTitleKey()));
        this.nameField = new JTextField(30);
        this.commentArea = new JTextArea(4, 30);
        this.commentArea.setLineWrap(true);
        this.commentArea.setWrapStyleWord(true);

        JPanel fields = new JPanel(new GridBagLayout());
        fields.add(new JLabel(bundle.getString("name")), constraints(0, 0));
        fields.add(this.nameField, constraints(1, 0));
        fields.add(new JLabel(bundle.getString("comment")), constraints(0, 1));
        fields.add(new JScrollPane(this.commentArea), constraints(1, 1));

        this.okButton = new JButton(bundle.getString("buttonOK"));
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton(bundle.getString("buttonCancel"));
        this.cancelButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(this.okButton);
        buttons.add(this.cancelButton);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(fields, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        this.getRootPane().setDefaultButton(this.okButton);
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    /**
     * Labels go in column 0 and fields in column 1. Each cell has a 5 px margin and is stretched
     * horizontally.
     */
    private static GridBagConstraints constraints(final int x, final int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        return c;
    }

    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.okButton) {
            // A name that is blank after trimming keeps the dialog open and stores nothing.
            String name = this.nameField.getText().trim();
            if (name.length() == 0) {
                return;
            }
            this.chosenName = name;
            this.dispose();
        } else if (e.getSource() == this.cancelButton) {
            this.chosenName = null;
            this.dispose();
        }
    }

    /**
     * @return the name typed in, or null if the dialog was cancelled.
     */
    @Override
    public final String getName() {
        // This overrides Component.getName, so any code asking the dialog for its component name
        // gets the chosen name instead.
        return this.chosenName;
    }

    public final String getComment() {
        // The comment is returned as typed, even after a cancel, so callers should check getName
        // for null first.
        return this.commentArea.getText();
    }
}
