package app.ui.objects;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.core.AppContext;
import app.curves.CurveConfigurable;
import app.model.Helicopter;
import app.model.LampNode;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.MainFrame;

/**
 * Asks where a utility object is placed, starting from the position of the
 * helicopter flown (or the start point of the airport), and hands the chosen
 * object, its variant and the position to the target. Opens itself.
 */
public final class ObjectPlacementDialog extends JDialog implements ActionListener {

    private MainFrame owner;
    private CurveConfigurable target;
    private String name;
    private String variant;
    private JTextField[] fields;
    private JButton okButton;
    private JButton cancelButton;

    public ObjectPlacementDialog(final MainFrame owner, final CurveConfigurable target, final String name, final String variant) {
        // The dialog is modal and shows itself at the end of this constructor. The constructor
        // therefore returns only after the dialog has closed.
        super(owner, true);
        this.owner = owner;
        this.target = target;
        this.name = name;
        this.variant = variant;
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        this.setTitle(bundle.getString("utilitySelection"));

        // The start stays at 0, 0, 0 when there is neither a helicopter with a collider nor an
        // airport.
        float[] start = new float[3];
        HeliRenderLoop engine = owner.getEngine();
        Helicopter helicopter = engine.getSelectedHelicopter();
        LampNode airport = engine.getAirport();
        // The position of the flown helicopter comes before the airport's start point.
        if (helicopter != null && helicopter.getCollider() != null) {
            Vector3f position = helicopter.getCollider().getPosition();
            start[0] = position.getX();
            start[1] = position.getY();
            start[2] = position.getZ();
        } else if (airport != null) {
            Point3f point = airport.getPoint();
            start[0] = point.getX();
            start[1] = point.getY();
            start[2] = point.getZ();
        }
        String[] axes = {"X", "Y", "Z"};
        this.fields = new JTextField[3];
        JPanel fieldPanel = new JPanel(new GridLayout(3, 2, 5, 5));
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < 3; i++) {
            // Each field shows its float as String.valueOf writes it, for example "12.5", which
            // Float.parseFloat reads back.
            this.fields[i] = new JTextField(String.valueOf(start[i]), 10);
            fieldPanel.add(new JLabel(axes[i]));
            fieldPanel.add(this.fields[i]);
        }
        this.okButton = new JButton(bundle.getString("buttonOK"));
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton(bundle.getString("buttonCancel"));
        this.cancelButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(this.okButton);
        buttons.add(this.cancelButton);
        this.getContentPane().add(new JLabel(" " + name), BorderLayout.NORTH);
        this.getContentPane().add(fieldPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses OK.
        this.getRootPane().setDefaultButton(this.okButton);
        // the window's close button cancels, as the Cancel button does
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                ObjectPlacementDialog.this.cancelButton.doClick();
            }
        });
        // Packing and placing must come before setVisible, which blocks until the modal dialog
        // closes.
        this.pack();
        this.setLocationRelativeTo(owner);
        this.setVisible(true);
    }

    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.okButton) {
            float[] position = new float[3];
            try {
                for (int i = 0; i < 3; i++) {
                    // Every field is trimmed and parsed. If any field is not a float, OK returns
                    // without a message and the dialog stays open. Float.parseFloat also accepts
                    // forms such as "1e3", "NaN" and "Infinity".
                    position[i] = Float.parseFloat(this.fields[i].getText().trim());
                }
            } catch (NumberFormatException ex) {
                return;
            }
            // Only Cancel resumes the simulation here; after OK the target gets the name, the
            // variant and the position.
            this.dispose();
            this.target.updateFloatValues(this.name, this.variant, position);
        } else if (e.getSource() == this.cancelButton) {
            this.dispose();
            this.owner.resumeSimulation();
        }
    }
}
