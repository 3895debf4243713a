package app.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.content.selection.CurveInfo;
import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.CurveCatalog;
import app.ui.menu.MainFrame;
import app.ui.menu.NameFilterSettings;

/**
 * "Look for new ...": lists the installed entries of one kind of content. The
 * entries not seen before are marked as new; the pilot chooses which entries
 * the selection dialog offers. OK marks all entries as seen.
 */
public final class HelicopterSelectionDialog extends JDialog implements ActionListener {

    /**
     * This array is indexed by type in the same order as the switch below. A type outside 0..4
     * throws here, before the switch is reached.
     */
    private static final String[] TITLE_KEYS = {"lookForNewHelicopters", "lookForNewAirports", "lookForNewScenes", "lookForNewFlights",
            "lookForNewUtils"};

    private NameFilterSettings store;
    private CurveInfo[] entries;
    private JCheckBox[] boxes;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * @param owner
     *            the main window
     * @param engine
     *            the simulation
     * @param type
     *            0 helicopters, 1 airports, 2 scenes, 3 flights, 4 utility objects
     * @param store
     *            the seen and hidden marks of that kind
     * @param markNew
     *            whether entries not seen before are marked as new
     * @param editable
     *            whether the pilot may hide entries
     */
    public HelicopterSelectionDialog(final MainFrame owner, final HeliRenderLoop engine, final int type, final NameFilterSettings store,
            final boolean markNew, final boolean editable) {
        super(owner, true);
        this.store = store;
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        this.setTitle(bundle.getString(TITLE_KEYS[type]));
        CurveCatalog catalog;
        switch (type) {
            case 0:
                catalog = owner.getHelicopterFiles();
                break;
            case 1:
                catalog = owner.getAirportFiles();
                break;
            case 2:
                catalog = owner.getSceneFiles();
                break;
            case 3:
                catalog = owner.getFlightFiles();
                break;
            // Any type other than 0..3 lists the utility objects.
            default:
                catalog = owner.getObjectFiles();
                break;
        }
        this.entries = catalog.getEntries();
        // The boxes run parallel to the entries, and actionPerformed pairs them by index.
        this.boxes = new JCheckBox[this.entries.length];
        JPanel listPanel = new JPanel(new GridLayout(0, 1));
        listPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        for (int i = 0; i < this.entries.length; i++) {
            String key = this.entries[i].getKey();
            String label = this.entries[i].getName();
            if (markNew && store.isNew(key)) {
                label = label + "  (" + bundle.getString("newEntry") + ")";
            }
            // A checked box means the entry is offered, so hidden entries start unchecked.
            this.boxes[i] = new JCheckBox(label, !store.isHidden(key));
            // When the dialog is not editable, OK writes back the same hidden marks and only marks
            // the entries as seen.
            this.boxes[i].setEnabled(editable);
            listPanel.add(this.boxes[i]);
        }
        JScrollPane pane = new JScrollPane(listPanel);
        pane.setPreferredSize(new Dimension(360, 300));

        this.okButton = new JButton(bundle.getString("buttonOK"));
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton(bundle.getString("buttonCancel"));
        this.cancelButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(this.okButton);
        buttons.add(this.cancelButton);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(pane, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter triggers OK, which saves the marks.
        this.getRootPane().setDefaultButton(this.okButton);
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    public final void actionPerformed(final ActionEvent e) {
        // Only OK writes to the store. Cancel disposes without changes, and closing the window
        // does not reach this method.
        if (e.getSource() == this.okButton) {
            for (int i = 0; i < this.entries.length; i++) {
                this.store.setHidden(this.entries[i].getKey(), !this.boxes[i].isSelected());
                // Every listed entry is marked seen, so none of them shows as new the next time.
                this.store.setSeen(this.entries[i].getKey(), true);
            }
        }
        this.dispose();
    }
}
