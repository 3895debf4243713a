/*
 * Shows a grid that assigns each of four helicopter controls to either the user or the program,
 * with one checkbox per side in each row. actionPerformed keeps the two boxes of a row opposite,
 * and the protected setters and getters let code in the package set and read which controls the
 * program holds. Label texts come from the AppContext resource bundle and are reloaded by refresh.
 */
package app.training.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * Panel that lets the user choose, per control (collective pitch, cyclic roll,
 * cyclic nick, rudder), whether they or the program operates it.
 * The two checkboxes of a row are kept mutually exclusive.
 */
public final class ControlPanel extends JPanel implements LocaleListener, ActionListener {

    /**
     * Column 1 holds the user's boxes and column 2 the program's; the two boxes of a row are kept
     * as exact opposites.
     */
    private JLabel meLabel, progNameLabel;
    private JLabel collectivePitchLabel, cyclicRollLabel, cyclicNickLabel, rudderLabel;
    private JCheckBox meCollectiveBox, meCyclicRollBox, meCyclicNickBox, meRudderBox;
    protected JCheckBox progNameCollectiveBox, progNameCyclicRollBox, progNameCyclicNickBox, progNameRudderBox;
    private ResourceBundle bundle;


    /**
     * Registers with AppContext before building the panel. The labels are created before
     * updateLabels runs, since updateLabels sets text on all six of them.
     */
    ControlPanel(boolean orBasicSetup) {
        AppContext.getInstance().addListener(this);
        // Always 0 here, so the collective and nick rows are always added.
        int layoutVariant = 0;

        setLayout (new GridBagLayout ());

        // labels
        meLabel = new JLabel ();
        progNameLabel = new JLabel ();
        collectivePitchLabel = new JLabel ();
        cyclicRollLabel = new JLabel ();
        cyclicNickLabel = new JLabel ();
        rudderLabel = new JLabel ();
        updateLabels ();

        // checkboxes
        meCollectiveBox = new JCheckBox ();
        meCyclicRollBox = new JCheckBox ();
        meCyclicNickBox = new JCheckBox ();
        meRudderBox = new JCheckBox ();
        progNameCollectiveBox = new JCheckBox ();
        progNameCyclicRollBox = new JCheckBox ();
        progNameCyclicNickBox = new JCheckBox ();
        progNameRudderBox = new JCheckBox ();

        // defaults
        meCollectiveBox.setSelected (true);
        meCyclicNickBox.setSelected (true);
        // The defaults put collective and nick with the user and roll and rudder with the program,
        // leaving exactly one box ticked in each row.
        progNameCyclicRollBox.setSelected (true);
        progNameRudderBox.setSelected (true);

        // All eight boxes share this panel's actionPerformed, which tells them apart by event
        // source.
        meCollectiveBox.addActionListener (this);
        meCyclicRollBox.addActionListener (this);
        meCyclicNickBox.addActionListener (this);
        meRudderBox.addActionListener (this);
        progNameCollectiveBox.addActionListener (this);
        progNameCyclicRollBox.addActionListener (this);
        progNameCyclicNickBox.addActionListener (this);
        progNameRudderBox.addActionListener (this);

        // Row 0 holds the column headers. Rows 1 to 4 each put a label in column 0 and that
        // control's two boxes in columns 1 and 2.
        add (meLabel, constraintsAt (1, 0));
        add (progNameLabel, constraintsAt (2, 0));
        if (layoutVariant == 0) {
            add (collectivePitchLabel, constraintsAt (0, 1));
            add (meCollectiveBox, constraintsAt (1, 1));
            add (progNameCollectiveBox, constraintsAt (2, 1));

            add (cyclicNickLabel, constraintsAt (0, 2));
            add (meCyclicNickBox, constraintsAt (1, 2));
            add (progNameCyclicNickBox, constraintsAt (2, 2));
        }

        add (cyclicRollLabel, constraintsAt (0, 3));
        add (meCyclicRollBox, constraintsAt (1, 3));
        add (progNameCyclicRollBox, constraintsAt (2, 3));
        add (rudderLabel, constraintsAt (0, 4));
        add (meRudderBox, constraintsAt (1, 4));
        add (progNameRudderBox, constraintsAt (2, 4));


    }


    /**
     * Reloads the bundle on every call, so the border title and all six labels follow the current
     * locale. A missing key makes getString throw.
     */
    private void updateLabels () {
        bundle = AppContext.getInstance().getBundle ();

        setBorder (BorderFactory.createTitledBorder (bundle.getString ("whoControlsWhat")));

        meLabel.setText (bundle.getString ("me"));
        progNameLabel.setText (bundle.getString ("progName"));
        collectivePitchLabel.setText (bundle.getString ("collectivePitch"));
        cyclicRollLabel.setText (bundle.getString ("cyclicRoll"));
        cyclicNickLabel.setText (bundle.getString ("cyclicNick"));
        rudderLabel.setText (bundle.getString ("rudder"));

    }


    /**
     * Cells are anchored at the line start, with 5-pixel top and bottom and 2-pixel left and right
     * insets.
     */
    private static GridBagConstraints constraintsAt (int x, int y) {
        final GridBagConstraints constraints = new GridBagConstraints ();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets (5, 2, 5, 2);
        return constraints;
    }


    /**
     * Sets the clicked box's partner to the opposite state, so each row keeps exactly one box
     * selected; for example, unticking the user's collective box ticks the program's. setSelected
     * does not fire ActionEvents, so the partner update does not re-enter this method.
     */
    @Override
    public final void actionPerformed (ActionEvent e) {
        if (e.getSource () == meCollectiveBox) {
            // me
            if (meCollectiveBox.isSelected ()) {
                progNameCollectiveBox.setSelected (false);
            } else {
                progNameCollectiveBox.setSelected (true);
            }
        } else if (e.getSource () == meCyclicNickBox) {
            if (meCyclicNickBox.isSelected ()) {
                progNameCyclicNickBox.setSelected (false);
            } else {
                progNameCyclicNickBox.setSelected (true);
            }
        } else if (e.getSource () == meCyclicRollBox) {
            if (meCyclicRollBox.isSelected ()) {
                progNameCyclicRollBox.setSelected (false);
            } else {
                progNameCyclicRollBox.setSelected (true);
            }
        } else if (e.getSource () == meRudderBox) {
            if (meRudderBox.isSelected ()) {
                progNameRudderBox.setSelected (false);
            } else {
                progNameRudderBox.setSelected (true);
            }
        } else if (e.getSource () == progNameCollectiveBox) {
            // progName
            if (progNameCollectiveBox.isSelected ()) {
                meCollectiveBox.setSelected (false);
            } else {
                meCollectiveBox.setSelected (true);
            }
        } else if (e.getSource () == progNameCyclicNickBox) {
            if (progNameCyclicNickBox.isSelected ()) {
                meCyclicNickBox.setSelected (false);
            } else {
                meCyclicNickBox.setSelected (true);
            }
        } else if (e.getSource () == progNameCyclicRollBox) {
            if (progNameCyclicRollBox.isSelected ()) {
                meCyclicRollBox.setSelected (false);
            } else {
                meCyclicRollBox.setSelected (true);
            }
        } else if (e.getSource () == progNameRudderBox) {
            if (progNameRudderBox.isSelected ()) {
                meRudderBox.setSelected (false);
            } else {
                meRudderBox.setSelected (true);
            }
        }
    }


    /**
     * Each setter changes both boxes of a row together, so the one-per-row rule holds without
     * going through actionPerformed.
     */
    protected final void setCollectiveControl (boolean byProgram) {
        progNameCollectiveBox.setSelected (byProgram);
        meCollectiveBox.setSelected (! byProgram);
    }


    protected final void setCyclicNickControl (boolean byProgram) {
        progNameCyclicNickBox.setSelected (byProgram);
        meCyclicNickBox.setSelected (! byProgram);
    }


    protected final void setCyclicRollControl (boolean byProgram) {
        progNameCyclicRollBox.setSelected (byProgram);
        meCyclicRollBox.setSelected (! byProgram);
    }


    protected final void setRudderControl (boolean byProgram) {
        progNameRudderBox.setSelected (byProgram);
        meRudderBox.setSelected (! byProgram);
    }


    /**
     * Each getter reads only the program's box; the user's box is its opposite.
     */
    protected final boolean isProgNameCollective () {
        return (progNameCollectiveBox.isSelected ());
    }


    protected final boolean isProgNameCyclicNick () {
        return (progNameCyclicNickBox.isSelected ());
    }


    protected final boolean isProgNameCyclicRoll () {
        return (progNameCyclicRollBox.isSelected ());
    }


    protected final boolean isProgNameRudder () {
        return (progNameRudderBox.isSelected ());
    }


    /**
     * Re-reads the label texts only; the checkbox states are unchanged.
     */
    public final void refresh () {
        updateLabels ();
    }

}
