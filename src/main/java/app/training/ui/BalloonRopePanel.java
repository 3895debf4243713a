package app.training.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * The panel for the rope settings.
 */
public final class BalloonRopePanel extends JPanel implements LocaleListener
{
	/**
	 * Creates the panel.
	 */
	BalloonRopePanel()
	{
		// registration for language change events:
		AppContext.getInstance().addListener(this);
		
		setLayout(new GridBagLayout());
		lengthLabel=new JLabel();
		gradeLabel=new JLabel();
		lengthCombo=new JComboBox();
		gradeCombo=new JComboBox();
		applyTexts();
		// These must follow applyTexts, which fills the lists; selecting index 2 or 1 in an empty
		// list would throw. The defaults are "0.75" and the normal grade.
		lengthCombo.setSelectedIndex(2);
		gradeCombo.setSelectedIndex(1);
		
		add(lengthLabel, gridConstraints(0,0));
		add(lengthCombo, gridConstraints(1,0));
		add(gradeLabel, gridConstraints(0,1));
		add(gradeCombo, gridConstraints(1,1));
		lengthCombo.setPreferredSize(new Dimension(100,24));
		gradeCombo.setPreferredSize(new Dimension(100,24));
	}
	
	/**
	 * apply the texts to the controls.
	 * this function can also be used after defining the used language has changed.
	 */
	private void applyTexts()
	{
		// set language specific texts:
		messages=AppContext.getInstance().getBundle();
		setBorder(BorderFactory.createTitledBorder(messages.getString("ropeDetails")));
		lengthLabel.setText(messages.getString("ropeLength"));
		gradeLabel.setText(messages.getString("ropeDetailsgrad"));
		// Index 0 is random. The text at index i equals 0.25 + 0.25·i, the length CameraController
		// computes for that index.
		String[] tempLengths={messages.getString("bpRandom"), "0.5", "0.75", "1", "1.25", "1.5"};
		// Replacing the model loses the selection, so it is read first and restored afterwards. On
		// the first call it is -1, which setSelectedIndex accepts.
		int tempLengthIndex=lengthCombo.getSelectedIndex();
		lengthCombo.setModel(new DefaultComboBoxModel(tempLengths));
		lengthCombo.setSelectedIndex(tempLengthIndex);
		// The order coarse, normal, fine is the grade index 0 to 2 used for the rope segments.
		String[] tempGrades={messages.getString("coarse"), messages.getString("normal"), messages.getString("fine")};
		int tempGradeIndex=gradeCombo.getSelectedIndex();
		gradeCombo.setModel(new DefaultComboBoxModel(tempGrades));
		gradeCombo.setSelectedIndex(tempGradeIndex);
	}
	
	/**
	 * Returns the constraints for the GridBagLayouts in this class.
	 * @param inX column
	 * @param inY row
	 * @return the constraints according to the set parameters
	 */
	private static GridBagConstraints gridConstraints(int inX, int inY)
	{
		GridBagConstraints result=new GridBagConstraints();
		result.gridx=inX;
		result.gridy=inY;
		result.anchor=GridBagConstraints.LINE_START;
		result.insets=new Insets(5, 20, 5, 20);
		result.fill=GridBagConstraints.BOTH;
		return result;
	}
	
	protected final int getGradeIndex(){return gradeCombo.getSelectedIndex();}
	protected final int getLengthIndex(){return lengthCombo.getSelectedIndex();}
	protected final void setGradeIndex(int inIndex){gradeCombo.setSelectedIndex(inIndex);}
	protected final void setLengthIndex(int inIndex){lengthCombo.setSelectedIndex(inIndex);}
	
	//
	// Begin of the interface LocaleListener implementation:
	//
	@Override public void refresh()
	{
		applyTexts();
	}
	//
	// End of the interface LocaleListener implementation.
	//
	
	private JLabel lengthLabel;
	private JLabel gradeLabel;
	private JComboBox lengthCombo;
	private JComboBox gradeCombo;
	private ResourceBundle messages;
}
