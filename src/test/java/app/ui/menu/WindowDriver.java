package app.ui.menu;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.CheckboxMenuItem;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the windows of the program as a user would: finds the window that
 * opens, reads its texts and presses its buttons and menu items.
 */
public class WindowDriver {

    protected WindowDriver() {
    }

    /**
     * Waits until a window of the given kind shows and returns it.
     */
    public static <T extends Window> T await(final Class<T> type, final int seconds) throws InterruptedException {
        // The long factor keeps large second counts from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            // the newest first
            for (int i = windows.length - 1; i >= 0; i--) {
                // Hidden windows still appear in Window.getWindows, so only a showing one counts.
                if (type.isInstance(windows[i]) && windows[i].isShowing()) {
                    return type.cast(windows[i]);
                }
            }
            Thread.sleep(100L);
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened within " + seconds + " s");
    }

    /**
     * Waits until the window closes.
     */
    public static void awaitClosed(final Window window, final int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Returns at once if the window is already closed; fails only once the deadline has
        // passed.
        while (window.isShowing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(window.getClass().getSimpleName() + " still open after " + seconds + " s");
            }
            Thread.sleep(100L);
        }
    }

    /**
     * Depth first: each container comes before its own children. The root itself is not in the
     * list.
     */
    static List<Component> all(final Container root) {
        List<Component> found = new ArrayList<Component>();
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            found.add(children[i]);
            if (children[i] instanceof Container) {
                found.addAll(all((Container) children[i]));
            }
        }
        return found;
    }

    /** All components of the type below the root, in the order they were added. */
    public static <T extends Component> List<T> all(final Container root, final Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : all(root)) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
        }
        return found;
    }

    /**
     * The first in the order of all, so the outermost, earliest added one wins.
     */
    public static <T extends Component> T find(final Container root, final Class<T> type) {
        List<T> found = all(root, type);
        if (!found.isEmpty()) {
            return found.get(0);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + root.getClass().getSimpleName());
    }

    /**
     * @return all label and option-pane texts of the window.
     */
    public static String texts(final Container root) {
        StringBuilder text = new StringBuilder();
        for (Component component : all(root)) {
            if (component instanceof JLabel) {
                text.append(((JLabel) component).getText()).append('\n');
            } else if (component instanceof JOptionPane) {
                // getMessage returns an Object; append writes it through String.valueOf, so a null
                // message shows as "null".
                text.append(((JOptionPane) component).getMessage()).append('\n');
            }
        }
        return text.toString();
    }

    public static void press(final Container root, final String buttonText) {
        for (Component component : all(root)) {
            // The text has to match exactly; only the first such button is pressed.
            if (component instanceof AbstractButton && buttonText.equals(((AbstractButton) component).getText())) {
                final AbstractButton button = (AbstractButton) component;
                // Clicking later keeps the test thread free when the click opens a modal dialog.
                // The click has not happened yet on return; use settle or await afterwards.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        button.doClick();
                    }
                });
                return;
            }
        }
        throw new AssertionError("no button " + buttonText + " in " + root.getClass().getSimpleName());
    }

    static Menu menu(final MenuBar bar, final String label) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (label.equals(bar.getMenu(i).getLabel())) {
                return bar.getMenu(i);
            }
        }
        throw new AssertionError("no menu " + label);
    }

    public static MenuItem item(final Menu menu, final String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            // A prefix match, so a short label picks the first item that starts with it.
            if (menu.getItem(i).getLabel().startsWith(label)) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item " + label + " in menu " + menu.getLabel());
    }

    /**
     * Chooses the menu item, as a click does, on the event thread.
     */
    public static void choose(final MenuItem item) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (item instanceof CheckboxMenuItem) {
                    CheckboxMenuItem box = (CheckboxMenuItem) item;
                    // setState fires no ItemEvent, so the event is sent by hand, carrying the
                    // state after the toggle.
                    box.setState(!box.getState());
                    box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box,
                            box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
                } else {
                    item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
                }
            }
        });
    }

    /**
     * Waits until the event thread has handled everything queued so far.
     */
    public static void settle() throws Exception {
        // Returns after all earlier queued events have run. invokeAndWait throws if called on the
        // event thread itself.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }
}
