/*
 * Shows a modal dialog that edits, for each digital button and then each analog button, whether it
 * is inverted and which registry function it triggers. Each button gets one grid row with a name
 * label, an invert checkbox and a function combo box. On OK the chosen values are written back:
 * into the caller's arrays for digital buttons, and through setters for analog buttons. Cancel
 * writes nothing back. Both paths stop the controller, which is built only after the UI because it
 * receives the labels and checkboxes.
 */
package app.ui.config;

import app.core.AppContext;
import app.input.binding.ChannelRegistry;
import app.joystick.AnalogButton;
import app.joystick.Joystick;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ButtonAssignmentDialog extends JDialog implements ActionListener
{

    private JButton cancelButton;
    /**
     * Holds digital buttons at indices 0 to buttonCount-1 and analog buttons from buttonCount on;
     * the same split applies to functionBoxes and buttonLabels.
     */
    private JCheckBox invertBoxes[];
    private JComboBox functionBoxes[];
    private int buttonCount;

    /**
     * Caller-owned array that is updated in place on OK, so it must hold at least buttonCount
     * entries; functionIndices follows the same rule.
     */
    private boolean inverted[];
    private int functionIndices[];
    private JButton okButton;
    private int analogButtonCount;

    private String buttonNames[];
    private Vector<AnalogButton> analogButtons;
    private JLabel invertTitleLabel;
    private JLabel buttonLabels[];
    private AssignmentController controller;
    private JLabel buttonTitleLabel;
    private JLabel functionTitleLabel;
    private JPanel optionsPanel;

    private ResourceBundle bundle =
        AppContext.getInstance().getBundle();

    public ButtonAssignmentDialog(JDialog owner, Joystick joy,
        String buttonNames[], boolean inverted[], int functionIndices[],
        Vector<AnalogButton> analogButtons)
    {
        super(owner);

        this.buttonNames = buttonNames;
        this.inverted = inverted;
        this.functionIndices = functionIndices;
        this.analogButtons = analogButtons;

        buttonCount = buttonNames.length;
        analogButtonCount = analogButtons.size();

        // Must run before the controller is created, because buildUi allocates the buttonLabels
        // and invertBoxes arrays handed to it.
        buildUi(owner);

        controller = new AssignmentController(joy, buttonLabels, invertBoxes, analogButtons, buttonCount);
    }

    public final void actionPerformed(ActionEvent e)
    {
        // Every digital entry is written before any analog entry, and the analog entries read the
        // UI arrays at buttonCount + i.
        if (e.getSource() == okButton)
        {
            // combo box indices are offset by one from the registry's indices
            for (int i = 0; i < buttonCount; i++)
            {
                inverted[i] = invertBoxes[i].isSelected();
                // Reverses the plus one applied in buildUi; for example, combo index 3 becomes
                // registry row 2, which getFunctionId turns into a function id.
                functionIndices[i] = ChannelRegistry.getInstance().getFunctionId(functionBoxes[i].getSelectedIndex() - 1);
            }
            for (int i = 0; i < analogButtonCount; i++)
            {
                analogButtons.get(i).setInverted(invertBoxes[buttonCount + i].isSelected());
                analogButtons.get(i).setActionIndex(ChannelRegistry.getInstance().getFunctionId(functionBoxes[buttonCount + i].getSelectedIndex() - 1));
            }
            // Stops the controller before the window goes away, so no controller work continues
            // after the dialog closes.
            controller.setStopped(true);
            dispose();
        }
        else
        {
            // Cancel only stops the controller and closes the dialog, leaving the caller's arrays
            // and the analog buttons as they were.
            if (e.getSource() == cancelButton)
            {
                controller.setStopped(true);
                dispose();
            }
        }
    }

    private void buildUi(Component owner)
    {
        setModal(true);
        setLayout(new BorderLayout());
        setTitle(bundle.getString("buttonAssignmentWindow"));

        optionsPanel = new JPanel();
        optionsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("buttonAssignment")));
        optionsPanel.setLayout(new GridBagLayout());

        buttonTitleLabel = new JLabel(bundle.getString("buttonTitle"));
        invertTitleLabel = new JLabel(bundle.getString("invertTitle"));
        functionTitleLabel = new JLabel(bundle.getString("functionTitle"));

        // Row 0 holds the column titles. Button rows start at row 2, and GridBagLayout gives the
        // unused row 1 no height.
        optionsPanel.add(buttonTitleLabel, createConstraints(0, 0));
        optionsPanel.add(invertTitleLabel, createConstraints(1, 0));
        optionsPanel.add(functionTitleLabel, createConstraints(2, 0));

        buttonLabels = new JLabel[buttonCount + analogButtonCount];
        invertBoxes = new JCheckBox[buttonCount + analogButtonCount];
        functionBoxes = new JComboBox[buttonCount + analogButtonCount];

        // One list of function names is fetched once and backs a separate combo model for every
        // row.
        final String availableFunctions[] = ChannelRegistry.getInstance().getFunctionNames();

        for (int i = 0; i < buttonCount; i++)
        {
            buttonLabels[i] = new JLabel(buttonNames[i]);
            invertBoxes[i] = new JCheckBox();
            invertBoxes[i].setSelected(inverted[i]);
            functionBoxes[i] = new JComboBox();
            functionBoxes[i].setModel(new DefaultComboBoxModel<String>(availableFunctions));
            // The combo index is the registry row plus one, so the OK handler must subtract one to
            // stay consistent.
            functionBoxes[i].setSelectedIndex(ChannelRegistry.getInstance().functionRowOf(functionIndices[i]) + 1);
            // Makes the drop-down tall enough to show every entry without scrolling.
            functionBoxes[i].setMaximumRowCount(availableFunctions.length + 1);

            optionsPanel.add(buttonLabels[i], createConstraints(0, i + 2));
            optionsPanel.add(invertBoxes[i], createConstraints(1, i + 2));
            optionsPanel.add(functionBoxes[i], createConstraints(2, i + 2));
        }

        for (int i = 0; i < analogButtonCount; i++)
        {
            buttonLabels[i + buttonCount] = new JLabel(analogButtons.get(i).getButtonName());
            invertBoxes[i + buttonCount] = new JCheckBox();
            invertBoxes[i + buttonCount].setSelected(analogButtons.get(i).isInverted());
            functionBoxes[i + buttonCount] = new JComboBox();
            functionBoxes[i + buttonCount].setModel(new DefaultComboBoxModel<String>(availableFunctions));
            functionBoxes[i + buttonCount].setSelectedIndex(ChannelRegistry.getInstance().functionRowOf(analogButtons.get(i).getActionIndex()) + 1);
            functionBoxes[i + buttonCount].setMaximumRowCount(availableFunctions.length + 1);

            // Analog rows continue directly after the digital ones; with 3 digital buttons, the
            // first analog button sits in grid row 5.
            optionsPanel.add(buttonLabels[i + buttonCount], createConstraints(0, i + buttonCount + 2));
            optionsPanel.add(invertBoxes[i + buttonCount], createConstraints(1, i + buttonCount + 2));
            optionsPanel.add(functionBoxes[i + buttonCount], createConstraints(2, i + buttonCount + 2));
        }

        getContentPane().add(optionsPanel, BorderLayout.CENTER);

        cancelButton = new JButton();
        okButton = new JButton();

        final JPanel buttonPanel = new JPanel();

        cancelButton.setText(bundle.getString("buttonCancel"));
        cancelButton.addActionListener(this);

        cancelButton.setMinimumSize(new Dimension(140, 23));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        okButton.setText(bundle.getString("buttonOK"));
        okButton.addActionListener(this);
        okButton.setMinimumSize(new Dimension(140, 23));
        okButton.setPreferredSize(new Dimension(140, 23));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Pressing Enter triggers OK, which commits the current selections.
        getRootPane().setDefaultButton(okButton);

        final Point ownerLocation = owner.getLocation();
        final Dimension ownerSize = owner.getPreferredSize();
        setLocationRelativeTo(owner);
        // Centres the dialog over the owner using the owner's location and preferred size. For
        // example, an owner at (100,100) sized 400x300 with a 200x100 dialog gives (100+200-100,
        // 100+150-50) = (200,200).
        setLocation(ownerLocation.x + (ownerSize.width / 2) - (getPreferredSize().width / 2), ownerLocation.y + (ownerSize.height / 2) - (getPreferredSize().height / 2));

        pack();
    }

    /**
     * Every cell uses these settings: aligned to the leading edge, 5 pixels of padding above and
     * below and 2 at the sides, and filled horizontally so the controls in a column line up to the
     * same width.
     */
    private static GridBagConstraints createConstraints(int column, int row)
    {
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = column;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        return gridBagConstraints;
    }
}
