package app.multiplayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import app.core.AppContext;

/**
 * Asks which of the addresses of this computer the session uses; shown modally when
 * it is created.
 */
public final class IpSelectionDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final JList addressList;

	private final JCheckBox rememberBox;

	private final JButton okButton;

	private boolean confirmed = false;

	public IpSelectionDialog(final Frame owner, final InetAddress[] addresses) {
		// Modal, so setVisible below blocks until the dialog closes; callers read the results
		// after the constructor returns.
		super(owner, AppContext.getInstance().getBundle().getString("ipSelectionTitle"), true);

		final ResourceBundle bundle = AppContext.getInstance().getBundle();

		final String[] names = new String[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			names[i] = addresses[i].getHostAddress();
		}

		this.addressList = new JList(names);
		this.addressList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The first address is preselected, so Enter alone confirms it.
		this.addressList.setSelectedIndex(0);

		this.rememberBox = new JCheckBox(bundle.getString("rememberIp"));

		this.okButton = new JButton(bundle.getString("buttonOK"));
		this.okButton.addActionListener(this);
		final JButton cancelButton = new JButton(bundle.getString("buttonCancel"));
		cancelButton.addActionListener(this);

		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okButton);
		buttonPanel.add(cancelButton);

		final JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(this.rememberBox, BorderLayout.NORTH);
		southPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(new JScrollPane(this.addressList), BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		// Enter presses OK.
		getRootPane().setDefaultButton(this.okButton);

		// Closing the window never calls actionPerformed, so confirmed stays false.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public final void actionPerformed(final ActionEvent e) {
		// Only OK with a selected address confirms; Cancel always gives false.
		this.confirmed = e.getSource() == this.okButton && this.addressList.getSelectedIndex() >= 0;
		dispose();
	}

	public final boolean isConfirmed() {
		return this.confirmed;
	}

	public final int getSelectedIndex() {
		// The index into the address array given to the constructor, or -1 when nothing is
		// selected.
		return this.addressList.getSelectedIndex();
	}

	public final boolean isRemember() {
		return this.rememberBox.isSelected();
	}
}
