/*
 * Builds the modal statistics window with three tabs: Training with the times and numbers tables,
 * Helicopters and News. It also adds two start-up checkboxes and OK and Cancel buttons. Each table
 * model is created with this dialog as owner. Each table's last column gets a reset renderer and
 * editor, and each editor is tagged with a distinct integer from 0 to 3; the resetXRow methods
 * forward a row index to the matching model's resetRow. Changes stay staged in the models until
 * OK, which tells the times, numbers and helicopter models to save and stores the checkbox
 * settings in FlightStatistics; Cancel just disposes. The constructor lays out and sizes the
 * dialog but does not show it, so the caller must call setVisible.
 */
package app.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;
import app.settings.FlightStatistics;
import app.ui.menu.MainFrame;

public final class StatsDialog extends JDialog implements ActionListener, WindowListener {

  private JTabbedPane tabs;
  private JTable      timesTable;
  private JTable      numbersTable;
  private JTable      helisTable;
  private JTable      newsTable;
  private	JCheckBox	  showAtBeginningBox;
  private	JCheckBox	  showNewsBox;
	private	JLabel		  showAtBeginningLabel;
	private	JLabel		  showNewsLabel;
	private JButton 	  okButton;
	private	JButton		  cancelButton;
  private	Frame			  parentFrame;

  /**
   * showNewAtStart opens the dialog on the News tab instead of the first.
   */
  public StatsDialog(MainFrame parentFrame, boolean showNewAtStart) {
    super(parentFrame);

    this.parentFrame = parentFrame;
    this.setModal(true);

    // The engine is only passed to the news model.
    HeliRenderLoop engine = parentFrame.getEngine();
    
    tabs = new JTabbedPane();

    // Widths 300, 120, 120 and 80 add up to 620, the same width the scrolled tables below are
    // given.
    timesTable = new JTable(new TimesTableModel(this));
    timesTable.getColumnModel().getColumn(0).setPreferredWidth(300);
    timesTable.getColumnModel().getColumn(1).setPreferredWidth(120);
    timesTable.getColumnModel().getColumn(2).setPreferredWidth(120);
    timesTable.getColumnModel().getColumn(3).setPreferredWidth(80);
    timesTable.getColumnModel().getColumn(3).setCellRenderer(new ResetCellRenderer(this));
    // The editor receives a fresh check box, the table it edits, this dialog twice and the tag 0;
    // the other tables pass 1, 2 and 3.
    timesTable.getColumnModel().getColumn(3).setCellEditor(new ResetCellEditor(this, new JCheckBox(), timesTable, this, 0));
    timesTable.setRowSelectionAllowed(false);
    timesTable.setCellSelectionEnabled(false);
    timesTable.setCellEditor(null);
    JPanel timesPanel = new JPanel();
    timesPanel.setBorder(BorderFactory.createTitledBorder(AppContext.getInstance().getBundle().getString("statTimes")));
    timesPanel.setLayout(new BorderLayout());
    // A JTable outside a JScrollPane shows no header on its own, so the header is added above the
    // table by hand.
    timesPanel.add(timesTable.getTableHeader(), BorderLayout.PAGE_START);
    timesPanel.add(timesTable, BorderLayout.CENTER);
    
    numbersTable = new JTable(new StatsTableModel(this));
    numbersTable.getColumnModel().getColumn(0).setPreferredWidth(300);
    numbersTable.getColumnModel().getColumn(1).setPreferredWidth(120);
    numbersTable.getColumnModel().getColumn(2).setPreferredWidth(120);
    numbersTable.getColumnModel().getColumn(3).setPreferredWidth(80);
    numbersTable.getColumnModel().getColumn(3).setCellRenderer(new ResetCellRenderer(this));
    numbersTable.getColumnModel().getColumn(3).setCellEditor(new ResetCellEditor(this, new JCheckBox(), numbersTable, this, 1));
    numbersTable.setRowSelectionAllowed(false);
    numbersTable.setCellSelectionEnabled(false);
    numbersTable.setCellEditor(null);
    JPanel numbersPanel = new JPanel();
    numbersPanel.setBorder(BorderFactory.createTitledBorder(AppContext.getInstance().getBundle().getString("statNumbers")));
    numbersPanel.setLayout(new BorderLayout());
    numbersPanel.add(numbersTable.getTableHeader(), BorderLayout.PAGE_START);
    numbersPanel.add(numbersTable, BorderLayout.CENTER);
    
    helisTable = new JTable(new HelicopterTableModel(this));
    helisTable.getColumnModel().getColumn(0).setPreferredWidth(300);
    helisTable.getColumnModel().getColumn(1).setPreferredWidth(120);
    helisTable.getColumnModel().getColumn(2).setPreferredWidth(120);
    helisTable.getColumnModel().getColumn(3).setPreferredWidth(80);
    helisTable.getColumnModel().getColumn(3).setCellRenderer(new ResetCellRenderer(this));
    helisTable.getColumnModel().getColumn(3).setCellEditor(new ResetCellEditor(this, new JCheckBox(), helisTable, this, 2));
    helisTable.setRowSelectionAllowed(false);
    helisTable.setCellSelectionEnabled(false);
    helisTable.setCellEditor(null);
    JPanel helisPanel = new JPanel();
    helisPanel.setBorder(BorderFactory.createTitledBorder(AppContext.getInstance().getBundle().getString("statHelis")));
    helisPanel.setLayout(new BorderLayout());
    helisPanel.add(helisTable.getTableHeader(), BorderLayout.PAGE_START);
    // The helicopter table has at least ten rows, so it scrolls vertically inside a 620 by 200
    // viewport sized to its column widths.
    JScrollPane pane = new JScrollPane(helisTable);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    pane.setPreferredSize(new Dimension(620, 200));
    helisPanel.add(pane, BorderLayout.CENTER);

    newsTable = new JTable(new NewsTableModel(this, engine));
    // News columns are 80, 460 and 80, again totalling 620; here the reset cell is the third
    // column, index 2.
    newsTable.getColumnModel().getColumn(0).setPreferredWidth(80);
    newsTable.getColumnModel().getColumn(1).setPreferredWidth(460);
    newsTable.getColumnModel().getColumn(2).setPreferredWidth(80);
    newsTable.getColumnModel().getColumn(2).setCellRenderer(new ResetCellRenderer(this));
    newsTable.getColumnModel().getColumn(2).setCellEditor(new ResetCellEditor(this, new JCheckBox(), newsTable, this, 3));
    newsTable.setRowSelectionAllowed(false);
    newsTable.setCellSelectionEnabled(false);
    newsTable.setCellEditor(null);
    JPanel newsPanel = new JPanel();
    newsPanel.setBorder(BorderFactory.createTitledBorder(AppContext.getInstance().getBundle().getString("statNews")));
    newsPanel.setLayout(new BorderLayout());
    newsPanel.add(newsTable.getTableHeader(), BorderLayout.PAGE_START);
    pane = new JScrollPane(newsTable);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    pane.setPreferredSize(new Dimension(620, 200));
    newsPanel.add(pane, BorderLayout.CENTER);
    
    JPanel showAtStartPanel = new JPanel();
    showAtStartPanel.setLayout(new GridBagLayout());
    showAtBeginningBox = new JCheckBox();
    // Both checkboxes start from the stored FlightStatistics values and are written back only on
    // OK.
    showAtBeginningBox.setSelected(FlightStatistics.getInstance().isShowAtStart());
    showAtBeginningLabel = new JLabel(AppContext.getInstance().getBundle().getString("statShowAtBeginning"));
    // The checkbox goes in grid column 0 and its label in column 1, one row per setting.
    showAtStartPanel.add(showAtBeginningBox, StatsDialog.createConstraints(0,0));
    showAtStartPanel.add(showAtBeginningLabel, StatsDialog.createConstraints(1,0));
    showNewsBox = new JCheckBox();
    showNewsBox.setSelected(FlightStatistics.getInstance().isShowNewNewsAtStart());
    showNewsLabel = new JLabel(AppContext.getInstance().getBundle().getString("statShowNewsAtBeginning"));
    showAtStartPanel.add(showNewsBox, StatsDialog.createConstraints(0,1));
    showAtStartPanel.add(showNewsLabel, StatsDialog.createConstraints(1,1));
    
    okButton = new JButton(AppContext.getInstance().getBundle().getString("buttonOK"));
    okButton.setMinimumSize(new Dimension(140, 23));
    okButton.setPreferredSize(new Dimension(140, 23));
    okButton.addActionListener(this);
    cancelButton = new JButton(AppContext.getInstance().getBundle().getString("buttonCancel"));
    cancelButton.setMinimumSize(new Dimension(140, 23));
    cancelButton.setPreferredSize(new Dimension(140, 23));
    cancelButton.addActionListener(this);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    JPanel trainingPanel = new JPanel();
    trainingPanel.setLayout(new GridBagLayout());
    trainingPanel.add(timesPanel, createConstraints(0, 0));
    trainingPanel.add(numbersPanel, createConstraints(0, 1));
    tabs.addTab("Training", trainingPanel);
    JPanel helisTab = new JPanel();
    helisTab.setLayout(new GridBagLayout());
    helisTab.add(helisPanel, createConstraints(0, 0));
    tabs.addTab("Helicopters", helisTab);
    JPanel newsTab = new JPanel();
    newsTab.setLayout(new GridBagLayout());
    newsTab.add(newsPanel, createConstraints(0, 0));
    tabs.addTab("News", newsTab);
    
    // Index 2 is News because the tabs were added as Training, Helicopters, News; reordering them
    // changes which tab opens.
    if (showNewAtStart)
    	tabs.setSelectedIndex(2);  // news tab

    this.getContentPane().setLayout(new GridBagLayout());
    // Tabs, checkboxes and buttons stack in rows 0 to 2 of one grid column.
    this.getContentPane().add(tabs, createConstraints(0, 0));
    this.getContentPane().add(showAtStartPanel, createConstraints(0, 1));
    this.getContentPane().add(buttonPanel, createConstraints(0, 2));
    this.setTitle(AppContext.getInstance().getBundle().getString("statWindow"));
    this.addWindowListener(this);

    Point pt = parentFrame.getLocation();
    Dimension size = parentFrame.getPreferredSize();
    setLocationRelativeTo(parentFrame);
    Dimension myDimension = this.getPreferredSize();
    // Centered on the parent's preferred size, replacing the setLocationRelativeTo result: a
    // parent at (0, 0) preferring 1000 by 700, with a dialog preferring 680 by 560, gets its
    // corner at (160, 70).
    int x = pt.x + (size.width / 2) - (myDimension.width / 2);
    int y = pt.y + (size.height / 2) - (myDimension.height / 2);
    this.setLocation(x, y);

    // pack sets the final size but keeps the location computed above.
    this.pack();
  }

    /**
     * OK saves the numbers, times and helicopter models in that order, then the two start-up
     * flags, then closes. Cancel closes without saving, so resets staged in the models are dropped
     * with the dialog.
     */
    public final void actionPerformed(ActionEvent ev) {
    	if (ev.getSource() == okButton) {
        	((StatsTableModel) this.numbersTable.getModel()).applyChanges();
        	((TimesTableModel) this.timesTable.getModel()).saveChanges();
        	((HelicopterTableModel) this.helisTable.getModel()).saveResets();
        	FlightStatistics.getInstance().setShowAtStart(this.showAtBeginningBox.isSelected());
        	FlightStatistics.getInstance().setShowNewNewsAtStart(this.showNewsBox.isSelected());
    		this.dispose();
    	} if (ev.getSource() == cancelButton)
    		this.dispose();
    }
    
		/**
		 * Forwards a displayed row to the numbers model; the sibling methods below do the same for
		 * times, helicopters and news.
		 */
		protected final void resetNumbersRow(final int row) {
	    ((StatsTableModel) this.numbersTable.getModel()).resetRow(row);
		}

		protected final void resetTimesRow(final int row) {
	    ((TimesTableModel) this.timesTable.getModel()).resetRow(row);
		}

		/**
		 * In HelicopterTableModel the row is mapped through its sort order, and the reset is only
		 * staged until OK.
		 */
		protected final void resetHelisRow(final int row) {
	    ((HelicopterTableModel) this.helisTable.getModel()).resetRow(row);
		}

		protected final void resetNewsRow(final int row) {
	    ((NewsTableModel) this.newsTable.getModel()).resetRow(row);
		}

    /**
     * Return a configured constraints object for use with GridBagLayout
     */
    private static GridBagConstraints createConstraints(final int x, final int y) {
        // Unlike the constraints in ConfigPromptDialog, x is used, fill is NONE and weights stay
        // 0. Each component therefore keeps its preferred size and sits at the left of its cell
        // with 20-pixel side margins.
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = x;
        constraints.gridy = y;
        constraints.insets = new Insets (5, 20, 5, 20);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_START;
        return constraints;
    }
    
    /**
     * All seven window handlers are empty, so closing the frame just hides the modal dialog and
     * saves nothing.
     */
    public final void windowOpened(WindowEvent e) {
    }

    public final void windowClosing(WindowEvent e) {
    }

    public final void windowClosed(WindowEvent e) {
    }

    public final void windowIconified(WindowEvent e) {
    }

    public final void windowDeiconified(WindowEvent e) {
    }

    public final void windowActivated(WindowEvent e) {
    }

    public final void windowDeactivated(WindowEvent e) {
    }
}
