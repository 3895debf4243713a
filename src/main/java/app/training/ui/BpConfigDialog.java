/*
 * Shows a modal dialogue for the balloon pack and rope settings and tells the caller whether the
 * exercise was started. The constructor stacks a BalloonConfigPanel, a BalloonRopePanel and a
 * TrainingButtonPanel in one column. It then loads five indices from AppSettings into those two
 * panels. A button press writes the five indices back and records whether start was pressed. It
 * then hides the dialogue, so the caller's blocking setVisible(true) returns and the caller can
 * read isActive.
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
 * The Bp configuration dialogue.
 */
public final class BpConfigDialog extends JDialog implements LocaleListener, ActionListener, WindowListener
{
	public BpConfigDialog(Frame inOwner, HeliRenderLoop inLoop, BalloonOptions inDefinition)
	{
		super(inOwner);
		owner=inOwner;
		confirmed=false;
		// registration for language change events:
		AppContext.getInstance().addListener(this);
		// that a modal dialogue, please:
		setModal(true);
		
		getContentPane().setLayout(new GridBagLayout());
		JPanel tempPanel=new JPanel();
		tempPanel.setLayout(new GridBagLayout());
		bpPanel=new BalloonConfigPanel(inDefinition);
		ropePanel=new BalloonRopePanel();
		// The second argument reflects whether balloon mode is already active; refresh recomputes
		// it, so the continue mode follows later mode changes.
		buttonPanel=new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_BALLOONS));
		tempPanel.add(bpPanel, gridConstraints(0, 0, GridBagConstraints.BOTH));
		tempPanel.add(ropePanel, gridConstraints(0, 1, GridBagConstraints.BOTH));
		tempPanel.add(buttonPanel, gridConstraints(0, 2, GridBagConstraints.BOTH));
		add(tempPanel, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));
		// This must run after buttonPanel exists, because refresh uses it to set the localized
		// title and button texts.
		refresh();
		
		getRootPane().setDefaultButton(buttonPanel.startButton);
		// The dialogue is centred over the owner, and setLocation replaces the position chosen by
		// setLocationRelativeTo. Example: an owner at (100,50) sized 800x600 and a 300x200
		// dialogue give (100+400-150, 50+300-100) = (350,250).
		Point tempPoint=owner.getLocation();
		Dimension tempDimension=owner.getPreferredSize();
		setLocationRelativeTo(owner);
		setLocation(tempPoint.x+(tempDimension.width/2)-(getPreferredSize().width/2), tempPoint.y+(tempDimension.height/2)-(getPreferredSize().height/2));
		
		// Saved indices are applied after the panels exist and before pack, so the dialogue opens
		// with the last stored choices.
		bpPanel.setSizeIndex(AppSettings.getInstance().getBalloonSizeIndex());
		bpPanel.setAreaIndex(AppSettings.getInstance().getBalloonArea());
		bpPanel.setNumberIndex(AppSettings.getInstance().getBalloonNumber());
		ropePanel.setGradeIndex(AppSettings.getInstance().getBalloonRopeGrade());
		ropePanel.setLengthIndex(AppSettings.getInstance().getBalloonRopeLength());
		pack();
	}
	
	public final void refresh()
	{
		// Each language change clears the confirmation, so a caller must read isActive before the
		// next refresh.
		confirmed=false;
		messages=AppContext.getInstance().getBundle();
		setTitle(messages.getString("bpConfiguration"));
		// update the continue button
		buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_BALLOONS));
		buttonPanel.refreshTexts();
	}
	
	/**
	 * Returns the constraints for the GridBagLayouts in this class.
	 * @param inX column
	 * @param inY row
	 * @param inStyle style of grid usage
	 * @return the constraints according to the set parameters
	 */
	private static GridBagConstraints gridConstraints(int inX, int inY, int inStyle)
	{
		GridBagConstraints result=new GridBagConstraints();
		// The column argument is ignored and every component goes into column 0, stacked by row.
		result.gridx=0;
		result.gridy=inY;
		result.anchor=GridBagConstraints.LINE_START;
		result.insets=new Insets(5, 2, 5, 2);
		result.fill=inStyle;
		return result;
	}
	
	@Override public void windowOpened(WindowEvent inEvent){}
	@Override public void windowClosing(WindowEvent inEvent){}
	@Override public void windowClosed(WindowEvent inEvent){confirmed=false;}
	@Override public void windowIconified(WindowEvent inEvent){}
	@Override public void windowDeiconified(WindowEvent inEvent){}
	@Override public void windowActivated(WindowEvent inEvent){}
	@Override public void windowDeactivated(WindowEvent inEvent){}
	
	/**
	 * Overrides Window.isActive to return the confirmation flag instead of the window's focus
	 * state.
	 */
	@Override public boolean isActive(){return confirmed;}
	
	@Override public void actionPerformed(ActionEvent inEvent)
	{
		// All five settings are saved whichever button fired, so pressing stop still keeps the
		// edits.
		AppSettings.getInstance().setBalloonSizeIndex(bpPanel.getSizeIndex());
		AppSettings.getInstance().setBalloonArea(bpPanel.getAreaIndex());
		AppSettings.getInstance().setBalloonNumber(bpPanel.getNumberIndex());
		AppSettings.getInstance().setBalloonRopeGrade(ropePanel.getGradeIndex());
		AppSettings.getInstance().setBalloonRopeLength(ropePanel.getLengthIndex());
		// Sources other than the start and stop buttons leave confirmed unchanged.
		if (inEvent.getSource()==buttonPanel.startButton)
			confirmed=true;
		else if (inEvent.getSource()==buttonPanel.stopButton)
			confirmed=false;
		// The dialogue is hidden rather than disposed, so it stays reusable, and this ends the
		// modal wait in the caller.
		setVisible(false);
	}
	
	private ResourceBundle messages;
	/** The JPanel for all settings which define the balloon pack */
	BalloonConfigPanel bpPanel;
	/** The JPanel for all settings which define the rope */
	BalloonRopePanel ropePanel;
	private TrainingButtonPanel buttonPanel;
	private Component owner;
	private boolean confirmed;
}
