package app.settings;

import app.core.AppContext;
import app.joystick.StickDevice;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal choice among several controllers. The chosen one is used in any
 * case; OK also confirms it as the default controller.
 */
public final class ControllerSelectDialog extends JDialog implements ActionListener {
	/**
	 * Keys are controller names, read back as String; values are StickDevice objects.
	 */
	private HashMap controllers;
	private JComboBox nameBox;
	private JButton okButton;
	private JButton cancelButton;
	private boolean confirmed = false;

	/**
	 * Creates the dialog.
	 * @param owner owning frame
	 * @param controllers the controllers found, by name
	 */
	public ControllerSelectDialog(Frame owner, HashMap controllers) {
		// Modal, so setVisible(true) returns only after dispose, when the selection and the
		// confirmed flag are final.
		super(owner, true);
		this.controllers = controllers;
		ResourceBundle bundle = AppContext.getInstance().getBundle();
		setTitle(bundle.getString("controllerConfiguration"));

		// The TreeSet sorts the names, so the list order does not follow the map's order. An empty
		// map gives an empty list.
		this.nameBox = new JComboBox(new TreeSet(controllers.keySet()).toArray());
		JPanel namePanel = new JPanel();
		namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		namePanel.add(this.nameBox);
		getContentPane().add(namePanel, BorderLayout.CENTER);

		this.okButton = new JButton(bundle.getString("buttonOK"));
		this.okButton.addActionListener(this);
		this.cancelButton = new JButton(bundle.getString("buttonCancel"));
		this.cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(this.okButton);

		pack();
		setLocationRelativeTo(owner);
	}

	public final void actionPerformed(ActionEvent e) {
		// Cancel sets false. Closing the window by its frame sends no action event and leaves the
		// initial false.
		this.confirmed = (e.getSource() == this.okButton);
		dispose();
	}

	/**
	 * @return the name of the chosen controller
	 */
	public final String getSelectedName() {
		return (String) this.nameBox.getSelectedItem();
	}

	/**
	 * @return the chosen controller
	 */
	public final StickDevice getSelectedStick() {
		// This also works after Cancel. With no entry chosen the name is null and the map returns
		// null.
		return (StickDevice) this.controllers.get(getSelectedName());
	}

	/**
	 * @return true if the choice was confirmed with OK
	 */
	public final boolean isConfirmed() {
		return this.confirmed;
	}
}
