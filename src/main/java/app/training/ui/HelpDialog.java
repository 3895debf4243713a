/*
 * Builds a modal dialog that loads an HTML page from a URL into a read-only editor pane, inside a
 * fixed 1000 by 700 scroll area, with a right-aligned OK button. The page is read in full in the
 * constructor, and a failed read leaves the pane empty. The dialog is centred over its owner and
 * kept on screen, and it closes through the OK button, Enter or the window's close box.
 */
package app.training.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a training text in a scrollable dialog.
 * 
 */
public final class HelpDialog extends JDialog implements ActionListener, WindowListener {

	private JButton okButton;
	
	private JEditorPane textPane;
	private JScrollPane scrollPane;
	
	private Component owner;
	
	public HelpDialog(final Frame frame, final String title, final String url) {
		super(frame);

		this.owner = frame;

		this.setTitle(title);

		this.setAlwaysOnTop(false);
		this.setModal(true);

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		this.getContentPane().setLayout(new BorderLayout());
		
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 1));
		
		// read at once: a page still loading in the background can stall the layout of the dialog
		try (InputStream in = new URL(url).openStream()) {
			this.textPane = new JEditorPane();
			this.textPane.setContentType("text/html");
			this.textPane.read(in, url);
		}
		catch (IOException exception) {
			System.out.println("Can't find source for training text: " + url);
			
			this.textPane = new JEditorPane();
		}
		
		this.textPane.setEditable(false);
		
		this.scrollPane = new JScrollPane();
		this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		// Minimum, preferred and maximum sizes are all equal, so the scroll area keeps one size
		// whatever the page length and scrolls vertically when the text is longer.
		this.scrollPane.setMinimumSize(new Dimension(1000, 700));
		this.scrollPane.setPreferredSize(new Dimension(1000, 700));
		this.scrollPane.setMaximumSize(new Dimension(1000, 700));

		this.scrollPane.getViewport().add(this.textPane);
		
		mainPanel.add(this.scrollPane);
		
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		final JPanel buttonPanel = new JPanel();		
		((FlowLayout)buttonPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
		
		this.okButton = new JButton("OK");
		this.okButton.addActionListener(this);
		this.okButton.setMinimumSize(new Dimension(140, 23));
		this.okButton.setPreferredSize(new Dimension(140, 23));
		buttonPanel.add(this.okButton);
		
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Enter presses OK, which closes the dialog.
		this.getRootPane().setDefaultButton(this.okButton);
		
		final Point position = this.owner.getLocation();
    	final Dimension size = this.owner.getPreferredSize();
    	
    	this.setLocationRelativeTo(this.owner);
    	
    	final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    	
    	// Centres the dialog over the owner's location and preferred size, then clamps each
    	// coordinate to the screen, replacing the position from setLocationRelativeTo. Example: an
    	// owner at 100,50 with a preferred size of 1200 by 800, and a 1020 by 760 dialog on a 1920
    	// by 1080 screen, gives x = 100+600-510 = 190 and y = 50+400-380 = 70, both within the
    	// limits.
    	this.setLocation(Math.max(0, Math.min(screen.width - this.getPreferredSize().width, position.x + (size.width / 2) - (this.getPreferredSize().width / 2))), Math.max(0, Math.min(screen.height - this.getPreferredSize().height, position.y + (size.height / 2) - (this.getPreferredSize().height / 2))));
    	
		// pack sets the size from the preferred sizes and leaves the location chosen above
		// unchanged.
		this.pack();
	}

	/**
	 * Disposing ends the modal setVisible call of whoever opened the dialog.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.okButton)
			this.dispose();
	}

	public final void windowOpened(final WindowEvent e) {}
	
	public final void windowClosing(final WindowEvent e) {}
	
	public final void windowClosed(final WindowEvent e) {}
	
	public final void windowIconified(final WindowEvent e) {}
	
	public final void windowDeiconified(final WindowEvent e) {}
	
	public final void windowActivated(final WindowEvent e) {}
	
	public final void windowDeactivated(final WindowEvent e) {}
	
}
