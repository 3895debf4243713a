package app.content.selection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

import app.core.AppContext;
import app.curves.CurveConfigurable;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.CurveCatalog;
import app.ui.menu.MainFrame;
import app.ui.menu.NameFilterSettings;

/**
 * Modal list of the entries of a catalog. OK hands the chosen entry's path,
 * its variant and the catalog folder to the target.
 */
public final class CurveSelectionDialog extends JDialog implements ActionListener, ListSelectionListener {

    private MainFrame owner;
    private CurveConfigurable target;
    private CurveCatalog catalog;
    private NameFilterSettings store;
    private CurveInfo[] entries;
    private JList list;
    private JLabel previewLabel;
    private JTextArea commentArea;
    private JComboBox variantCombo;
    private JButton okButton;
    private JButton cancelButton;
    private boolean showPreview;
    private boolean showComment;

    /**
     * @param engine
     *            the simulation
     * @param owner
     *            the main window
     * @param target
     *            receives the choice
     * @param title
     *            the title of the dialog
     * @param catalog
     *            the entries to choose from
     * @param showPreview
     *            whether the picture beside the entry's file is shown
     * @param showComment
     *            whether the <code>Comment</code> of the entry's XML file is shown
     * @param store
     *            the entries hidden by the pilot, may be null
     * @param showVariants
     *            whether the entry's variants are offered
     */
    public CurveSelectionDialog(final HeliRenderLoop engine, final MainFrame owner, final CurveConfigurable target, final String title,
            final CurveCatalog catalog, final boolean showPreview, final boolean showComment, final NameFilterSettings store,
            final boolean showVariants) {
        super(owner, title, true);
        this.owner = owner;
        this.target = target;
        this.catalog = catalog;
        this.store = store;
        this.showPreview = showPreview;
        this.showComment = showComment;
        ResourceBundle bundle = AppContext.getInstance().getBundle();

        CurveInfo[] all = catalog.getEntries();
        // Hidden entries are dropped here, so list indices match entries, not the catalog's order.
        Vector shown = new Vector();
        for (int i = 0; i < all.length; i++) {
            if (store == null || !store.isHidden(all[i].getKey())) {
                shown.add(all[i]);
            }
        }
        this.entries = (CurveInfo[]) shown.toArray(new CurveInfo[shown.size()]);
        String[] names = new String[this.entries.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = this.entries[i].getName();
        }
        this.list = new JList(names);
        this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.list.addListSelectionListener(this);
        this.list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                // The index check keeps a double click on empty space from choosing nothing.
                if (e.getClickCount() == 2 && CurveSelectionDialog.this.list.getSelectedIndex() >= 0) {
                    CurveSelectionDialog.this.choose();
                }
            }
        });
        JScrollPane listPane = new JScrollPane(this.list);
        listPane.setPreferredSize(new Dimension(240, 300));

        JPanel infoPanel = new JPanel(new BorderLayout());
        this.previewLabel = new JLabel();
        this.previewLabel.setPreferredSize(new Dimension(320, 240));
        this.commentArea = new JTextArea(4, 30);
        this.commentArea.setEditable(false);
        this.commentArea.setLineWrap(true);
        this.commentArea.setWrapStyleWord(true);
        if (showPreview) {
            infoPanel.add(this.previewLabel, BorderLayout.CENTER);
        }
        if (showComment) {
            infoPanel.add(new JScrollPane(this.commentArea), BorderLayout.SOUTH);
        }

        JPanel buttonPanel = new JPanel();
        this.variantCombo = new JComboBox();
        if (showVariants) {
            buttonPanel.add(this.variantCombo);
        }
        this.okButton = new JButton(bundle.getString("buttonOK"));
        this.okButton.addActionListener(this);
        // Enabled only once an entry is selected, so choose() always has a valid index.
        this.okButton.setEnabled(false);
        buttonPanel.add(this.okButton);
        this.cancelButton = new JButton(bundle.getString("buttonCancel"));
        this.cancelButton.addActionListener(this);
        buttonPanel.add(this.cancelButton);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(listPane, BorderLayout.WEST);
        this.getContentPane().add(infoPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        this.getRootPane().setDefaultButton(this.okButton);
        // Closing the window goes through cancel() so it behaves like the Cancel button.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                CurveSelectionDialog.this.cancel();
            }
        });
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    public final void valueChanged(final ListSelectionEvent e) {
        int index = this.list.getSelectedIndex();
        this.okButton.setEnabled(index >= 0);
        // With no selection, the last preview, comment and variants stay as they were.
        if (index < 0) {
            return;
        }
        CurveInfo entry = this.entries[index];
        this.variantCombo.removeAllItems();
        String[] variants = entry.getVariants();
        for (int i = 0; i < variants.length; i++) {
            this.variantCombo.addItem(variants[i]);
        }
        // Needs a '.' in the path: without one, lastIndexOf gives -1 and substring throws. For
        // "a/b.heli" the base is "a/b".
        String base = entry.getPath().substring(0, entry.getPath().lastIndexOf('.'));
        if (this.showPreview) {
            this.previewLabel.setIcon(null);
            // The .jpg is tried before the .png; the first file found is shown, scaled to 320x240
            // whatever its aspect.
            String[] pictures = {base + ".jpg", base + ".png"};
            for (int i = 0; i < pictures.length; i++) {
                if (new File(pictures[i]).isFile()) {
                    ImageIcon icon = new ImageIcon(pictures[i]);
                    this.previewLabel.setIcon(new ImageIcon(icon.getImage().getScaledInstance(320, 240, Image.SCALE_SMOOTH)));
                    break;
                }
            }
        }
        if (this.showComment) {
            // Stays empty when there is no XML file, no Comment element or the file cannot be
            // parsed.
            String comment = "";
            File xml = new File(base + ".xml");
            if (xml.isFile()) {
                try {
                    Document document = new SAXBuilder().build(xml);
                    String text = document.getRootElement().getChildText("Comment");
                    if (text != null) {
                        comment = text.trim();
                    }
                } catch (Exception ex) {
                    System.out.println("Can't read " + xml.getPath());
                }
            }
            this.commentArea.setText(comment);
        }
    }

    private void choose() {
        CurveInfo entry = this.entries[this.list.getSelectedIndex()];
        String variant = (String) this.variantCombo.getSelectedItem();
        // Only null when the entry has no variants; then index 0 throws, so every entry needs at
        // least one variant.
        if (variant == null) {
            variant = entry.getVariants()[0];
        }
        // Marked as seen before loading, so the entry leaves the news even if loading fails.
        if (this.store != null) {
            this.store.setSeen(entry.getKey(), true);
        }
        this.setVisible(false);
        this.target.loadSettings(entry.getKey(), variant, this.catalog.getDir());
    }

    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.okButton) {
            this.choose();
        } else if (e.getSource() == this.cancelButton) {
            this.cancel();
        }
    }

    private void cancel() {
        this.setVisible(false);
        // Only the main window as target resumes the simulation; other targets handle cancel
        // themselves.
        if (this.target == this.owner) {
            this.owner.resumeSimulation();
        }
    }
}
