/*
 * Builds a modal, always-on-top information dialog: a logo and a scrolling, read-only text sit
 * side by side above three info labels and an OK button. The constructor does all the assembly. It
 * picks German or English wording from the user.language system property and places the dialog
 * over its owner before packing it. Leaving the dialog, by the OK button or the window's close
 * control, goes through closeDialog, which resumes the shared PauseManager before disposing. The
 * language flag set in the constructor is read again when the order action picks which page
 * BrowserLaunch opens.
 */
package app.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.plasma.world.PauseManager;
import app.ui.menu.MainFrame;
import utils.BrowserLaunch;

/**
 * Acts as its own action and window listener, so one instance handles its button clicks and its
 * close and activation events by comparing event sources against its own fields.
 */
public final class AboutDialog extends JDialog implements ActionListener, WindowListener {

    private JLabel authorLabel;
    private JLabel copyrightLabel;
    private JLabel versionLabel;
    private JButton okButton;
    private JButton orderButton;
    private JLabel imageLabel;
    private JTextArea textArea;
    private JScrollPane scrollPane;
    /**
     * Set once in the constructor when user.language equals "de" ignoring case; it stays false for
     * any other value or when the property is absent. It selects the button caption, the body text
     * and the order page.
     */
    private boolean german = false;
    /**
     * Holds the unscaled logo, or null when the resource lookup fails; the label shows a
     * separately scaled copy.
     */
    private ImageIcon imageIcon;
    /**
     * Owner frame whose location and preferred size place the dialog; the constructor dereferences
     * it, so a null frame fails there.
     */
    private Frame owner;

    public AboutDialog(final Frame frame, final String text) {
        super(frame);
        owner = frame;

        setTitle("About HELI-X");
        setAlwaysOnTop(true);
        // Being modal, showing the dialog blocks the caller until closeDialog disposes it.
        setModal(true);
        getContentPane().setLayout(new BorderLayout());
        addWindowListener(this);
        final JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridLayout(3, 1));
        authorLabel = new JLabel("Program written by Jan Novak and Erik Lind");
        infoPanel.add(authorLabel);
        copyrightLabel = new JLabel("Copyright 2012 by Erik Lind, http://www.flightsim.example");
        infoPanel.add(copyrightLabel);
        // The version text is read from UserProfile once at construction and is not refreshed
        // while the dialog exists.
        versionLabel = new JLabel(UserProfile.getVersionText());
        infoPanel.add(versionLabel);
        final JPanel buttonPanel = new JPanel();
        // A new JPanel defaults to FlowLayout, which is why this cast holds; right alignment
        // pushes the buttons to the right edge.
        final FlowLayout layout = (FlowLayout) buttonPanel.getLayout();
        layout.setAlignment(FlowLayout.RIGHT);
        // The order button gets its localized caption and this dialog as listener here;
        // actionPerformed recognizes it by identity when it is the event source.
        orderButton = new JButton();
        final String property = System.getProperty("user.language");
        if (property != null && property.equalsIgnoreCase("de")) {
            german = true;
        }
        if (german) {
            orderButton.setText("HELI-X registrieren");
        } else {
            orderButton.setText("Obtain HELI-X");
        }
        orderButton.addActionListener(this);
        orderButton.setMinimumSize(new Dimension(240, 23));
        orderButton.setPreferredSize(new Dimension(240, 23));
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setMinimumSize(new Dimension(140, 23));
        okButton.setPreferredSize(new Dimension(140, 23));
        buttonPanel.add(okButton);
        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        southPanel.add(infoPanel, BorderLayout.CENTER);
        southPanel.add(buttonPanel, BorderLayout.SOUTH);
        // The south area holds the labels and buttons; the center area, added later, holds the
        // image and the text side by side.
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        imageLabel = new JLabel();
        // The label is fixed at 240x247 as its minimum, maximum and preferred size, so the layout
        // can neither stretch nor shrink the logo area. The image is scaled to the same size
        // below.
        imageLabel.setMinimumSize(new Dimension(240, 247));
        imageLabel.setMaximumSize(new Dimension(240, 247));
        imageLabel.setPreferredSize(new Dimension(240, 247));
        // The logo is resolved relative to MainFrame's class; a missing resource yields null and
        // leaves the label without an icon instead of failing.
        final URL resource = MainFrame.class.getResource(UserProfile.getLogoPath());
        if (resource != null) {
            imageIcon = new ImageIcon(resource);
            // SCALE_SMOOTH resizes the source image to exactly 240x247 to match the label,
            // whatever the source's aspect ratio.
            imageLabel.setIcon(new ImageIcon(imageIcon.getImage().getScaledInstance(240, 247, Image.SCALE_SMOOTH)));
        } else {
            imageIcon = null;
        }
        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The scroll pane is pinned to 320x247, the same height as the logo label, so the two sit
        // as an even row in the center panel.
        scrollPane.setMinimumSize(new Dimension(320, 247));
        scrollPane.setPreferredSize(new Dimension(320, 247));
        scrollPane.setMaximumSize(new Dimension(320, 247));
        if (german) {
            // Both branches fill the text the same way: setText writes the first paragraph, then
            // append adds each following one, each ending in a blank line.
            textArea.setRows(70);
            textArea.setText("HELI-X Modell-Helikopter-Simulator. Copyright © 2008-2012 by Erik Lind (info@flightsim.example). Alle Rechte vorbehalten.\n\n");
            textArea.append("Diese Version von HELI-X ist keine Freeware. Sie können die Demoversion von HELI-X von der Webseite www.flightsim.example und den von dort verlinkten Seiten kostenlos downloaden und testen. Die Vollversion können Sie über die Webseite www.flightsim.example beziehen. In beiden Fällen erwerben Sie lediglich das Recht, HELI-X zum privaten Gebrauch auf Ihren Computern zu verwenden.\n\n");
            textArea.append("Es ist NICHT erlaubt, HELI-X für den Download zur Verfügung zu stellen, es zu verteilen, weiterzugeben oder zu verkaufen. Es ist verboten, HELI-X zu vermieten, zu verleasen, zu verändern, zu übersetzen, zu dekompilieren, es zu reverse-engineeren oder hiervon abgeleitete Programme zu erstellen.\n\n");
            textArea.append("Das Verwenden der Vollversion von HELI-X ohne Regstrierung bei www.flightsim.example ist illegal. Wenn Sie nicht sicher sind, ob Sie die Version nutzen dürfen, informieren Sie sich per E-Mail bei info@flightsim.example.\n\n");
            textArea.append("Wenn Sie an einer kommerziellen Nutzung von HELI-X interessiert sind, nehmen Sie Kontakt mit info@flightsim.example auf.\n\n");
            textArea.append("Das Programm basiert auf Java, Xith3d, Jogl, Joal, LWJGL, Jdom, der Java Networking Library, Jagatoo, Hial, Gluegen und JInput. Vielen Dank an alle Entwickler dieser grossartigen Projekte. Alle Lizenzen dieser Projekte sind in den entsprechenden Ordnern zu finden.\n\n");
            textArea.append("Haftungsausschluss\n\n");
            textArea.append("HELI-X und die beiliegende Software, die Files, Daten und anderes Material werden \"wie sie sind\" zur Verfügung gestellt. Es werden keine Garantie-Ansprüche von jedweder Form gewährt. Sie anerkennen, dass jeder Art von Software (einschliesslich HELI-X) ausgiebig getestet werden muss, bevor mansich auf sie verlassen kann (wenn überhaupt). Sie übernehmen das volle Risikofür Ihre eigene Verwendung dieses Programms. Dieser Haftungsausschluss istBestandteil von diessr Lizenz. Die Entwickler von HELI-X lehnen alle Haftungs-und Gewährleistungsansprüche ab, und dies wird duch die Benutzung dieser Software akzeptiert. Diese Haftungsauschlüsse schliessen auch alle Schäden ein, die im Zusammenhang mit HELI-X stehen könnten.\n\n");
            textArea.append("Es wird ausdrücklich darauf hingewiesen, dass das Fliegen von Modellhubschraubern gefährlich ist. Modellhubschrauber sind kein Spielzeug.\n\n");
            textArea.append("Viel Spass mit HELI-X!\n");
            // Moving the caret back to the start makes the scroll pane show the top of the text
            // rather than where the last append left it.
            textArea.setCaretPosition(0);
        } else {
            textArea.setRows(70);
            textArea.setText("HELI-X R/C Helicopter Flight Simulator. Copyright © 2008-2012 by Erik Lind (info@flightsim.example). All rights reserved.\n\n");
            textArea.append("This version of HELI-X is not freeware. You can download the demo version of HELI-X from www.flightsim.example and the sites which are linked from this site for testing purposes. The full version of HELI-X can be obtained via www.flightsim.example. For both version, you only obtain the right to use HELI-X privately on your computers.\n\n");
            textArea.append("It is NOT allowed to make HELI-X available for downlaod or to distribute or sell it. You may not rent, lease, modify, translate, reverse engineer, decompile, disassemble, or create derivative works based on HELI-X.\n\n");
            textArea.append("The usage of HELI-X without registration at www.flightsim.example is not legal. If you are not sure whether you are allowed to use your copy of HELI-X, ask at  info@flightsim.example.\n\n");
            textArea.append("If you are interested in a commercial use of HELI-X, please contact info@flightsim.example.\n\n");
            textArea.append("This program was built using Java, Xith3d, Jogl, Joal, LWJGL, Jdom, the java networking library, Jagatoo, Hial, Gluegen and JInput. Many thanks to all developers involved in these great projects. All licenses for these projects are stored in the particular folder.\n\n");
            textArea.append("Warranty Disclaimers and Liability Limitations\n\n");
            textArea.append("HELI-X, and any and all accompanying software, files, data and materials, are distributed and provided “AS IS” and with no warranties of any kind, whether express or implied. You acknowledge that good data processing procedure dictates that any program, including HELI-X, must be thoroughly tested with non-critical data before you rely on it, and you hereby assume the entire risk of using the program. The same ist true for flying R/C-helicopters. This is dangerous you do it on your own risk.  This disclaimer of warranty constitutes an essential part of this License. Any liability of the developers of HELI-X will be limited to zero. In addition, in no event shall the developers of HELI-X, or its principals, be liable for any indirect, incidental, consequential, or punitive damages whatsoever relating to the use of HELI-X.\n\n");
            textArea.append("Note: Flying with helicopter may be dangerous. R/C helicopters are no toy.\n\n");
            textArea.append("Have fun with HELI-X.\n\n");
            textArea.setCaretPosition(0);
        }
        // Adding the text area to the viewport makes it the scrolled view.
        scrollPane.getViewport().add(textArea);
        final JPanel centerPanel = new JPanel();
        centerPanel.add(imageLabel);
        centerPanel.add(scrollPane);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        // Pressing Enter anywhere in the dialog triggers OK and so closes it.
        getRootPane().setDefaultButton(okButton);
        // center the dialog over its owner frame
        final Point location = owner.getLocation();
        // The centring uses the owner's preferred size, not its current on-screen size.
        final Dimension preferredSize = owner.getPreferredSize();
        this.setLocationRelativeTo(owner);
        // This explicit location replaces the one setLocationRelativeTo just chose. Example: an
        // owner at (100, 50) with preferred size 800x600 and a dialog preferring 600x400 gives x =
        // 100 + 400 - 300 = 200 and y = 50 + 300 - 200 = 150.
        this.setLocation(location.x + preferredSize.width / 2 - this.getPreferredSize().width / 2, location.y + preferredSize.height / 2 - this.getPreferredSize().height / 2);
        // pack then sets the window to its preferred size and keeps the location set above.
        pack();
    }

    /**
     * Shared exit path for the OK button and the window close control, so resume runs however the
     * dialog is left. dispose then releases the window and ends the modal wait.
     */
    private void closeDialog() {
        PauseManager.getInstance().resume();
        dispose();
    }

    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        // Events are told apart by source identity; OK closes the dialog and returns at once.
        if (actionEvent.getSource() == okButton) {
            closeDialog();
            return;
        }
        // The order action leaves the dialog open and only launches the browser, on the German or
        // the English page depending on the flag.
        if (actionEvent.getSource() == orderButton) {
            if (german) {
                BrowserLaunch.openURL("http://www.flightsim.example/order.shtml");
                return;
            }
            BrowserLaunch.openURL("http://www.flightsim.example/order_e.shtml");
        }
    }

    @Override
    public final void windowOpened(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        // Routing the close control through closeDialog makes sure the pause manager is resumed
        // even when the user closes the window instead of pressing OK.
        this.closeDialog();
    }

    @Override
    public final void windowClosed(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowActivated(final WindowEvent windowEvent) {
        orderButton.requestFocusInWindow();
    }

    @Override
    public final void windowDeactivated(final WindowEvent windowEvent) {
    }
}
