package app.multiplayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import app.core.AppContext;

/**
 * The chat of the session: the lines of all pilots, and a field to send one.
 */
public final class ChatWindow extends SessionWindow implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final String ownName;

	final JTextArea historyArea = new JTextArea(10, 30);

	final JTextField inputField = new JTextField(30);

	/**
	 * Volatile because the focus listener and appendMessage may run on different threads.
	 */
	private volatile boolean unread = false;

	public ChatWindow(final Frame owner, final String ownName, final int x, final int y, final int width, final int height) {
		super(owner, AppContext.getInstance().getBundle().getString("chatTitle"));

		this.ownName = ownName;

		this.historyArea.setEditable(false);
		this.historyArea.setLineWrap(true);
		this.historyArea.setWrapStyleWord(true);

		this.inputField.addActionListener(this);

		getContentPane().add(new JScrollPane(this.historyArea), BorderLayout.CENTER);
		getContentPane().add(this.inputField, BorderLayout.SOUTH);

		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(final WindowEvent e) {
				// Focusing the window marks every line as read.
				ChatWindow.this.unread = false;
			}
		});

		place(x, y, width, height);
	}

	/**
	 * Sends the typed line to the other pilots.
	 */
	public final void actionPerformed(final ActionEvent e) {
		final String text = this.inputField.getText().trim();

		// A blank or whitespace-only line is not sent, and the field keeps its text.
		if (text.length() == 0) {
			return;
		}

		this.inputField.setText("");

		MultiplayerSession.getInstance().sendChat(text);
		// The own line is shown through the session rather than appended here directly.
		MultiplayerSession.getInstance().addChatMessage(this.ownName, text, true);
	}

	/**
	 * Own lines never set the unread flag.
	 */
	public final void appendOwnMessage(final String sender, final String text) {
		append(sender, text);
	}

	/**
	 * Adds another pilot's line; it counts as unread while the window has no focus.
	 */
	public final void appendMessage(final String sender, final String text) {
		if (!isFocused()) {
			this.unread = true;
		}

		append(sender, text);
	}

	public final boolean hasUnread() {
		return this.unread;
	}

	private void append(final String sender, final String text) {
		final String line = sender + ": " + text + "\n";

		// The text area is changed only on the event thread, since callers may be on any thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ChatWindow.this.historyArea.append(line);
				// Moving the caret to the end keeps the newest line in view.
				ChatWindow.this.historyArea.setCaretPosition(ChatWindow.this.historyArea.getDocument().getLength());
			}
		});
	}
}
