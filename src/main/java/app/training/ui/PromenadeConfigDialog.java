/*
 * Builds a modal dialog for promenade settings, with control options on the left, AR parameters
 * and view on the right, and a control algorithm row and a button panel below. The constructor
 * loads the saved promenade values from the application settings into the panels. Any button
 * action writes them all back, records whether start was pressed and hides the dialog, so callers
 * show it and then read isActive and the selection getters once the modal call returns.
 * applyTexts, also run by refresh, sets the localized title, clears the confirmation and updates
 * the button panel's continue mode from whether promenade mode is active.
 */
package app.training.ui;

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

import javax.swing.JDialog;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

/**
 * Allows to configure an AR promenade.
 * 
 */
public final class PromenadeConfigDialog extends JDialog implements LocaleListener, ActionListener, WindowListener {
	private ControlPanel optionsPanel;
	/**
	 * Package-visible, so code in this package can read these panels directly once the dialog
	 * closes.
	 */
	ArParametersPanel parametersPanel;
	ArViewPanel viewPanel;
	private TrainingButtonPanel buttonPanel;
	ControlAlgorithmPanel algorithmPanel;
	private ResourceBundle bundle;
	private Component owner;
	/**
	 * Set to true only when the start button fires an action. It is cleared in the constructor, by
	 * applyTexts and by the stop button, and isActive returns it.
	 */
	private boolean confirmed;

	public PromenadeConfigDialog(final Frame frame, final HeliRenderLoop renderLoop, final float[] heightOptions, final float[] viewOptions, final float[] speedOptions) {
		super(frame);
		
		this.owner = frame;
		
		this.confirmed=false;

		AppContext.getInstance().addListener(this);

		this.setModal(true);
		
		this.getContentPane().setLayout(new GridBagLayout());
		
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		
		final JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new GridBagLayout());
		
		final JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new GridBagLayout());
		
		// The main panel holds the two columns side by side in row 0.
		mainPanel.add(leftPanel, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));
		mainPanel.add(rightPanel, gridConstraints(1, 0, GridBagConstraints.HORIZONTAL));
		
		// control options		
		this.optionsPanel = new ControlPanel(false);		
		leftPanel.add(this.optionsPanel, gridConstraints(0, 0, GridBagConstraints.VERTICAL));
		
		// AR parameters
		this.parametersPanel = new ArParametersPanel(true, heightOptions, viewOptions, speedOptions);
		rightPanel.add(this.parametersPanel, gridConstraints(0, 0, GridBagConstraints.VERTICAL));
		
		// AR view
		this.viewPanel = new ArViewPanel(speedOptions);
		rightPanel.add(this.viewPanel, gridConstraints(0, 1, GridBagConstraints.VERTICAL));
			
		// add main panel
		this.add(mainPanel, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));
		
		// control algorithm selection
		this.algorithmPanel = new ControlAlgorithmPanel();
		this.add(this.algorithmPanel, gridConstraints(0, 1, GridBagConstraints.HORIZONTAL));

		// add button panel
		this.buttonPanel=new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_PROMENADE));
		// Receives this dialog and whether promenade mode is already active.
		this.add(this.buttonPanel, gridConstraints(0, 2, GridBagConstraints.HORIZONTAL));
		
		// apply localized texts
		this.applyTexts();
		
		this.getRootPane().setDefaultButton(this.buttonPanel.startButton);
		
		// position dialog
    	final Point position = this.owner.getLocation();
    	final Dimension size = this.owner.getPreferredSize();
    	
    	this.setLocationRelativeTo(this.owner);
    	
    	// Centres the dialog over the owner's location and preferred size with no clamp to the
    	// screen, replacing the position from setLocationRelativeTo. It runs before pack, so it
    	// uses the preferred size of the content as built so far.
    	this.setLocation(position.x + (size.width / 2) - (this.getPreferredSize().width / 2), position.y + (size.height / 2) - (this.getPreferredSize().height / 2));
    	
    	// load settings
    	this.optionsPanel.setCollectiveControl(AppSettings.getInstance().isPromenadeCollectiveControl());
		this.optionsPanel.setCyclicNickControl(AppSettings.getInstance().isPromenadeCyclicNickControl());
		this.optionsPanel.setCyclicRollControl(AppSettings.getInstance().isPromenadeCyclicRollControl());
		this.optionsPanel.setRudderControl(AppSettings.getInstance().isPromenadeRudderControl());
    	
    	// Only the inverted flag and height index are loaded into the parameters panel. The view
    	// panel's index comes from the turn rate setting.
    	this.parametersPanel.setInverted(AppSettings.getInstance().isPromenadeInverted());
		this.parametersPanel.setHeightIndex(AppSettings.getInstance().getPromenadeHeightIndex());	

		this.algorithmPanel.setValue(AppSettings.getInstance().getPromenadeControlAlgorithm());
		
		this.viewPanel.setViewIndex(AppSettings.getInstance().getPromenadeTurnRateIndex());
		
		this.algorithmPanel.setValue(AppSettings.getInstance().getPromenadeControlAlgorithm());
	
		this.pack();
	}
	
	/**
	 * Clears the confirmation, so each refresh before a showing starts with isActive false.
	 */
	protected final void applyTexts() {
		this.confirmed=false;
		this.bundle = AppContext.getInstance().getBundle();
		
		this.setTitle(this.bundle.getString("promenadeConfiguration"));
		
		this.buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_PROMENADE));
		this.buttonPanel.refreshTexts();
	}

	/**
	 * Same idea as the panel constraints, but the caller picks the fill, and the insets are 5
	 * above and below and 2 at the sides.
	 */
	private static GridBagConstraints gridConstraints(final int x, final int y, int fill) {
		final GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx=x;
		gbc.gridy=y;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(5, 2, 5, 2);
		gbc.fill=fill;
		
		return gbc;
	}

	public final void windowOpened(WindowEvent e) {}
	
	public final void windowClosing(WindowEvent e) {}
	
	public final void windowClosed(WindowEvent e) {
		this.confirmed=false;
	}
	
	public final void windowIconified(WindowEvent e) {}
	
	public final void windowDeiconified(WindowEvent e) {}
	
	public final void windowActivated(WindowEvent e) {}
	
	public final void windowDeactivated(WindowEvent e) {}

	/**
	 * Every action stores all the panel values in the settings, whatever its source, so even stop
	 * saves the current choices. After that, start sets the confirmation, stop clears it, and any
	 * other source leaves it as it was.
	 */
	public final void actionPerformed(ActionEvent e) {	
		// store settings
		AppSettings.getInstance().setPromenadeCollectiveControl(this.optionsPanel.isProgNameCollective());
		AppSettings.getInstance().setPromenadeCyclicNickControl(this.optionsPanel.isProgNameCyclicNick());
		AppSettings.getInstance().setPromenadeCyclicRollControl(this.optionsPanel.isProgNameCyclicRoll());
		AppSettings.getInstance().setPromenadeRudderControl(this.optionsPanel.isProgNameRudder());

		AppSettings.getInstance().setPromenadeInverted(this.parametersPanel.isInverted());
		AppSettings.getInstance().setPromenadeHeightIndex(this.parametersPanel.getHeightIndex());
	
		AppSettings.getInstance().setPromenadeTurnRateIndex(this.viewPanel.getViewIndex());
		
		AppSettings.getInstance().setPromenadeControlAlgorithm(this.algorithmPanel.getValue());

		if (e.getSource() == this.buttonPanel.startButton)
			this.confirmed=true;
		
		else
			if (e.getSource() == this.buttonPanel.stopButton)
				this.confirmed=false;
			
		// Hides rather than disposes, so the same dialog and its choices can be shown again.
		// Hiding ends the caller's modal setVisible call.
		this.setVisible(false);
	}
	
	/**
	 * Reports the confirmation flag instead of the window's focus state, so after the modal call
	 * it tells whether start closed the dialog.
	 */
	@Override
	public final boolean isActive() {
		return this.confirmed;
	}

	/**
	 * Reads the options panel's check boxes directly rather than the saved settings, so it returns
	 * the state shown when the dialog closed.
	 */
	public final boolean isCollectiveSelected() {
		return this.optionsPanel.progNameCollectiveBox.isSelected();
	}

	public final boolean isCyclicNickSelected() {
		return this.optionsPanel.progNameCyclicNickBox.isSelected();
	}

	public final boolean isCyclicRollSelected() {
		return this.optionsPanel.progNameCyclicRollBox.isSelected();
	}
	
	public final boolean isRudderSelected() {
		return this.optionsPanel.progNameRudderBox.isSelected();
	}

	public final void refresh() {
		this.applyTexts();
	}
}
