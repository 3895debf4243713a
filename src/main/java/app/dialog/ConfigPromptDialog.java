/*
 * Shows a modal reminder with an information message and two buttons, configure now or later, and
 * records which button closed it. The constructor builds the layout, centers the dialog over its
 * parent and calls setVisible(true). For a modal dialog that call blocks until a button disposes
 * it, and the caller then reads getConfigureRequested. Closing the window any other way leaves the
 * flag false.
 */
package app.dialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;

/**
 * This dialog is shown to remind the user that it might be worthwhile to configure their controller.
 */
public final class ConfigPromptDialog extends JDialog implements ActionListener, WindowListener {
	private	JLabel		infoLabel;
	private JButton 	configureButton;
	private	JButton		laterButton;
	private	ResourceBundle 	bundle;
	private	Component	parentComponent;
	/**
	 * Set only by the configure button; stays false for the later button or a window close.
	 */
	private	boolean		configureRequested = false;
	
	public ConfigPromptDialog(Frame parent) {
		super(parent);
		this.parentComponent = parent;
        bundle = AppContext.getInstance().getBundle();
        setModal(true);
		
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(BorderFactory.createTitledBorder("Information"));
		infoLabel = new JLabel(AppContext.getInstance().getBundle().getString("youShouldConfigureYourController"));
		infoPanel.add(infoLabel);
		
	    configureButton = new JButton();
	    laterButton = new JButton();

		getContentPane().setLayout(new GridBagLayout());
		this.setTitle("Information");
		addWindowListener(this);
		getContentPane().add(infoPanel, createConstraints(0, 0));
	    JPanel buttonPanel = new JPanel();
	    configureButton.setText(bundle.getString("buttonConfigureNow"));
	    configureButton.addActionListener(this);
	    configureButton.setMinimumSize(new Dimension(240, 23));
	    configureButton.setPreferredSize(new Dimension(240, 23));
	    buttonPanel.add(configureButton);
	    laterButton.setText(bundle.getString("buttonConfigureLater"));
	    laterButton.addActionListener(this);
	    buttonPanel.add(laterButton);
	    laterButton.setMinimumSize(new Dimension(240, 23));
	    laterButton.setPreferredSize(new Dimension(240, 23));
		getContentPane().add(buttonPanel, createConstraints(0, 1));
	    
	    // Enter triggers the configure button, making configure now the default answer.
	    this.getRootPane().setDefaultButton(configureButton);

		Point pt = parentComponent.getLocation();
		Dimension size = parentComponent.getPreferredSize();
		setLocationRelativeTo(parentComponent);
		Dimension myDimension = this.getPreferredSize();
		// Centers on the parent's preferred size: a parent at (100, 50) preferring 800 by 600,
		// with a dialog preferring 400 by 120, gives the corner (300, 290).
		int x = pt.x + (size.width / 2) - (myDimension.width / 2);
		int y = pt.y + (size.height / 2) - (myDimension.height / 2);
		this.setLocation(x, y);
		this.pack();
		// Because the dialog is modal, this call blocks until the dialog is disposed or closed, so
		// the constructor returns only after the user answers.
		this.setVisible(true);
	}

	/**
	 * Only the configure button sets the flag, and it does so before dispose, so the flag is
	 * already true when the blocked setVisible returns.
	 */
	public final void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == configureButton) {
			configureRequested = true;
			this.dispose();
		} else if (ev.getSource() == laterButton) {
			this.dispose();
		}
	}
	
    /**
     * Return a configured constraints object for use with GridBagLayout
     */
    private static GridBagConstraints createConstraints(int x, int y) {
        // Places every component in column 0 at row y, stacking them vertically; horizontal fill
        // with full weight stretches each one to the dialog width.
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets (5, 2, 5, 2);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        return constraints;
    }
    
    public final boolean getConfigureRequested() {
    	return this.configureRequested;
    }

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
