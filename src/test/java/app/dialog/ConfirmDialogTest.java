package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.junit.Test;

import app.core.AppContext;

public class ConfirmDialogTest {

    /**
     * Collects every descendant depth-first, each parent before its children. Labels and buttons
     * sit in nested panels, not only at the top level.
     */
    private static List<Component> all(final Container root) {
        final List<Component> found = new ArrayList<Component>();
        final Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            found.add(children[i]);
            if (children[i] instanceof Container) {
                found.addAll(all((Container) children[i]));
            }
        }
        return found;
    }

    /** Presses the buttons with the given texts as soon as the dialog shows. */
    private static void pressWhenShown(final ConfirmDialog dialog, final String... texts) {
        // The timer fires on the event thread, so the clicks still happen while the test thread
        // waits in setVisible(true).
        final Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            // Ticks before the dialog is showing are skipped; the timer repeats until it shows.
            if (!dialog.isShowing()) {
                return;
            }
            // Stopped before clicking, so each dialog gets exactly one round of presses.
            timer.stop();
            // Texts are pressed in the given order. The box must be ticked before OK closes the
            // dialog.
            for (int t = 0; t < texts.length; t++) {
                for (Component c : all(dialog.getContentPane())) {
                    // Buttons are matched by their localized label, and every match is clicked.
                    if (c instanceof AbstractButton && texts[t].equals(((AbstractButton) c).getText())) {
                        ((AbstractButton) c).doClick();
                    }
                }
            }
        });
        timer.start();
    }

    @Test
    public void showsTheQuitQuestionAndReportsOkAndDontAskAgain() {
        final ResourceBundle bundle = AppContext.getInstance().getBundle();
        final ConfirmDialog dialog = new ConfirmDialog(null, "sureForQuittingTitle", "sureForQuitting", "dontShowAgain");
        assertEquals(bundle.getString("sureForQuittingTitle"), dialog.getTitle());
        boolean textShown = false;
        for (Component c : all(dialog.getContentPane())) {
            // Any matching label anywhere in the tree is enough.
            textShown |= (c instanceof JLabel) && bundle.getString("sureForQuitting").equals(((JLabel) c).getText());
        }
        assertTrue(textShown);

        pressWhenShown(dialog, bundle.getString("dontShowAgain"), bundle.getString("buttonOK"));
        dialog.setVisible(true);

        assertTrue(dialog.isConfirmed());
        assertTrue(dialog.isDontShowAgain());
    }

    @Test
    public void cancelWithoutTheBoxReportsNo() {
        final ResourceBundle bundle = AppContext.getInstance().getBundle();
        // A null last key means the dialog has no "don't ask again" box.
        final ConfirmDialog dialog = new ConfirmDialog(null, "sureForFactorySettingsTitle", "sureForFactorySettings", null);
        for (Component c : all(dialog.getContentPane())) {
            assertFalse(c instanceof JCheckBox);
        }

        pressWhenShown(dialog, bundle.getString("buttonCancel"));
        dialog.setVisible(true);

        assertFalse(dialog.isConfirmed());
        // Without the box, cancelling leaves both answers false.
        assertFalse(dialog.isDontShowAgain());
    }
}
