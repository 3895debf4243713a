package app.joystick;

import app.core.AppContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog holding the key assignment table. OK writes the edited
 * keys back into the given key map, Cancel leaves it unchanged.
 */
public final class MixDialog extends JDialog implements ActionListener {
	private KeyBindingPanel panel;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Creates the dialog.
	 * @param owner owning dialog
	 * @param keyBindings key map (key code to action index) to edit
	 */
	public MixDialog(JDialog owner, HashMap keyBindings) {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
		super(owner, true);
		ResourceBundle bundle = AppContext.getInstance().getBundle();
		setTitle(bundle.getString("keyAssignments"));

		this.panel = new KeyBindingPanel(keyBindings);
		getContentPane().add(this.panel, BorderLayout.CENTER);

		this.okButton = new JButton(bundle.getString("buttonOK"));
		this.okButton.addActionListener(this);
		this.cancelButton = new JButton(bundle.getString("buttonCancel"));
		this.cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Only OK writes back. Cancel just disposes, and the key map keeps what it held before.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.okButton)
			this.panel.saveBindings();
		dispose();
	}
}
