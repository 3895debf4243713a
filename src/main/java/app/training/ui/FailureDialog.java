/*
 * Shows a table of ten simulated failures read from Diagnostics and writes the edits back when OK
 * is pressed. Each row holds an enable flag, a localized name, a frequency and a duration, and the
 * last two are edited through combo boxes. The table stores the localized frequency and duration
 * strings, and indexOf turns them back into the indices Diagnostics expects. OK stores every row
 * and the global active flag, marks the settings applied, disposes the dialogue and sets the
 * render loop's highlight. Cancel only disposes.
 */
package app.training.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;
import app.settings.Diagnostics;

/**
 * Lets the simulated failures be switched on and off.
 */
public final class FailureDialog extends JDialog implements ActionListener, WindowListener
{
	private JButton okButton;
	private JButton cancelButton;
	private JTable failureTable;
	private JCheckBox activeCheckBox;
	private JLabel activeLabel;
	private HeliRenderLoop callback;
	/**
	 * These strings are built once, in the current language, when the dialogue is created.
	 * Position i in this array is frequency index i for Diagnostics.
	 */
	private String[] frequencies={AppContext.getInstance().getBundle().getString("immediately"),AppContext.getInstance().getBundle().getString("often"),AppContext.getInstance().getBundle().getString("frequently"),AppContext.getInstance().getBundle().getString("rarely")};
	/**
	 * Index 0 means permanent and index 1 means temporary, and the OK handler passes duration==0
	 * as the permanent flag.
	 */
	private String[] durations={AppContext.getInstance().getBundle().getString("permanently"),AppContext.getInstance().getBundle().getString("temporary")};
	private int rowCount;
	
	/**
	 * Creates the dialogue.
	 * @param inOwner the parent window
	 * @param inCallback the callback object for certain events
	 */
	public FailureDialog(Frame inOwner, HeliRenderLoop inCallback)
	{
		super(inOwner);
		// make sure the failure settings exist before the table is filled
		Diagnostics.getInstance();
		// fillTable and the OK handler both walk rows 0 to 9 by this count, so it must be set
		// before fillTable runs.
		rowCount=10;
		callback=inCallback;
		failureTable=new JTable(new ScheduleTableModel(this));
		// The columns, in the order fillTable fills them, are the enable flag, the name, the
		// frequency and the duration.
		failureTable.getColumnModel().getColumn(0).setPreferredWidth(60);
		failureTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		failureTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		failureTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		
		// The editors offer the same arrays the table is filled from, so any edited value can be
		// found again by indexOf.
		JComboBox tempCombo=new JComboBox(frequencies);
		failureTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(tempCombo));
		tempCombo=new JComboBox(durations);
		failureTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(tempCombo));
		
		fillTable();
		JPanel tablePanel=new JPanel();
		tablePanel.setBorder(BorderFactory.createTitledBorder(AppContext.getInstance().getBundle().getString("failureSelection")));
		tablePanel.setLayout(new BorderLayout());
		// The header is added by hand because the table is not inside a JScrollPane, which would
		// otherwise show it.
		tablePanel.add(failureTable.getTableHeader(), BorderLayout.PAGE_START);
		tablePanel.add(failureTable, BorderLayout.CENTER);
		
		JPanel propertyPanel=new JPanel();
		propertyPanel.setBorder(BorderFactory.createTitledBorder(AppContext.getInstance().getBundle().getString("failureActivation")));
		propertyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		activeCheckBox=new JCheckBox();
		activeCheckBox.setSelected(Diagnostics.getInstance().isFailureActive());
		activeLabel=new JLabel(AppContext.getInstance().getBundle().getString("failureActive"));
		propertyPanel.add(activeCheckBox);
		propertyPanel.add(activeLabel);
		
		okButton=new JButton(AppContext.getInstance().getBundle().getString("buttonOK"));
		okButton.setMinimumSize(new Dimension(140,23));
		okButton.setPreferredSize(new Dimension(140,23));
		okButton.addActionListener(this);
		cancelButton=new JButton(AppContext.getInstance().getBundle().getString("buttonCancel"));
		cancelButton.setMinimumSize(new Dimension(140,23));
		cancelButton.setPreferredSize(new Dimension(140,23));
		cancelButton.addActionListener(this);
		
		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(tablePanel, gridConstraints(0, 0));
		getContentPane().add(propertyPanel, gridConstraints(0, 1));
		getContentPane().add(buttonPanel, gridConstraints(0, 2));
		setTitle(AppContext.getInstance().getBundle().getString("failureWindow"));
		// Every listener method is empty, so closing the window writes nothing, just like cancel.
		addWindowListener(this);
		pack();
	}
	
	/**
	 * Fills the table according to the values of the failure class.
	 */
	private void fillTable()
	{
		for (int i=0; i<rowCount; i++)
		{
			if (Diagnostics.getInstance().isFailureEnabled(i))
				failureTable.setValueAt(true, i, 0);
			else
				failureTable.setValueAt(false, i, 0);
			// The name's bundle key is built from the failure id; for example, id 3 gives the key
			// f3.
			failureTable.setValueAt(AppContext.getInstance().getBundle().getString("f"+Diagnostics.getInstance().getFailureId(i)), i, 1);
			// The stored frequency index is used directly as an array index, so it must lie
			// between 0 and 3.
			failureTable.setValueAt(frequencies[Diagnostics.getInstance().getFrequencyIndex(i)], i, 2);
			if (Diagnostics.getInstance().isPermanent(i))
				failureTable.setValueAt(durations[0], i, 3);
			else
				failureTable.setValueAt(durations[1], i, 3);
		}
	}
	
	@Override public void actionPerformed(ActionEvent inEvent)
	{
		if (inEvent.getSource()==okButton)
		{
			// read the table
			for (int i=0; i<rowCount; i++)
			{
				boolean tempEnable=(Boolean)failureTable.getValueAt(i, 0);
				String tempString=(String)failureTable.getValueAt(i, 2);
				// A string that is not in the array yields -1, which is passed on unchanged.
				int frequency=indexOf(tempString, frequencies);
				tempString=(String)failureTable.getValueAt(i, 3);
				int duration=indexOf(tempString, durations);
				// Example: a row showing durations[1] gives duration 1, so the failure is stored
				// as not permanent.
				Diagnostics.getInstance().setFailure(i, tempEnable, duration==0, frequency);
			}
			Diagnostics.getInstance().setActive(activeCheckBox.isSelected());
			// All rows and the active flag are stored and marked applied before the dialogue is
			// disposed and the highlight is set.
			Diagnostics.getInstance().markApplied(true);
			dispose();
			callback.setHighlight(true);
		}
		else if (inEvent.getSource()==cancelButton)
			dispose();
	}
	
	/**
	 * Searches for the index value of a string value in an array of strings.
	 * @param inSearchItem the string we search for
	 * @param inArray the array of strings where we search in
	 * @return the index of the string in the array, or -1, if the string isn't present there
	 */
	private static int indexOf(String inSearchItem, String[] inArray)
	{
		// The comparison ignores case, and the first match wins; an empty array returns -1.
		for (int i=0; i<inArray.length; i++)
			if (inArray[i].equalsIgnoreCase(inSearchItem))
				return i;
		
		return -1;
	}
	
	@Override public void windowOpened(WindowEvent inEvent){}
	@Override public void windowClosing(WindowEvent inEvent){}
	@Override public void windowClosed(WindowEvent inEvent){}
	@Override public void windowIconified(WindowEvent inEvent){}
	@Override public void windowDeiconified(WindowEvent inEvent){}
	@Override public void windowActivated(WindowEvent inEvent) {}
	@Override public void windowDeactivated(WindowEvent inEvent){}
	
	/**
	 * Returns the constraints for the GridBagLayouts in this class.
	 * @param inX column (ignored, the column is always 0)
	 * @param inY row
	 * @return the constraints according to the set parameters
	 */
	private static GridBagConstraints gridConstraints(int inX, int inY)
	{
		// The panels fill their cells, with 20-pixel insets at the sides and 5-pixel insets at top
		// and bottom.
		GridBagConstraints result=new GridBagConstraints();
		result.gridx=0;
		result.gridy=inY;
		result.anchor=GridBagConstraints.LINE_START;
		result.insets=new Insets(5, 20, 5, 20);
		result.fill=GridBagConstraints.BOTH;
		return result;
	}
}
