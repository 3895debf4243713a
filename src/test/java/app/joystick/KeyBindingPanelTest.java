package app.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.input.binding.ChannelRegistry;
import app.ui.menu.MainFrame;

import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

public class KeyBindingPanelTest {

    private static JTable table(KeyBindingPanel panel) {
        // The table is the view of the scroll pane that is the panel's first child.
        return (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
    }

    private static void release(KeyBindingPanel panel, int row, int awtKey) {
        JTable table = table(panel);
        table.setRowSelectionInterval(row, row);
        // The panel acts on the key release, with the AWT key code, on the selected row.
        panel.keyReleased(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0L, 0, awtKey, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void deletingAZoomKeyUnbindsIt() {
        KeyCodes.getInstance();
        // The zoom keys are static fields on MainFrame, so each test sets them before building the
        // panel.
        MainFrame.zoomInKey = KeyCodes.toKeyCode(KeyEvent.VK_F11);
        MainFrame.zoomOutKey = KeyCodes.toKeyCode(KeyEvent.VK_F12);
        KeyBindingPanel panel = new KeyBindingPanel(new HashMap());
        // The zoom-in row follows the action rows, so its index is the action count; zoom-out is
        // one row further.
        int zoomInRow = ChannelRegistry.getInstance().getActionList().size();

        // Delete clears the row's key; after saveBindings zoomInKey is 0 and zoom-out is
        // unchanged.
        release(panel, zoomInRow, KeyEvent.VK_DELETE);
        // Edits reach the map and the MainFrame fields only through saveBindings.
        panel.saveBindings();

        assertEquals("", table(panel).getValueAt(zoomInRow, 1));
        assertEquals(0, MainFrame.zoomInKey);
        assertEquals(KeyCodes.toKeyCode(KeyEvent.VK_F12), MainFrame.zoomOutKey);
    }

    @Test
    public void aKeyMovedToAZoomRowNoLongerFiresItsAction() {
        KeyCodes.getInstance();
        MainFrame.zoomInKey = 0;
        MainFrame.zoomOutKey = 0;
        int reset = ChannelRegistry.getInstance().indexOf("reset");
        int keyA = KeyCodes.toKeyCode(KeyEvent.VK_A);
        HashMap keys = new HashMap();
        keys.put(keyA, reset);
        KeyBindingPanel panel = new KeyBindingPanel(keys);
        int zoomOutRow = ChannelRegistry.getInstance().getActionList().size() + 1;

        // A key already bound to "reset" and pressed on a zoom row moves there: the action row is
        // cleared and the map loses the key.
        release(panel, zoomOutRow, KeyEvent.VK_A);
        panel.saveBindings();

        assertEquals("", table(panel).getValueAt(ChannelRegistry.getInstance().rowOf(reset), 1));
        assertFalse(keys.containsKey(keyA));
        assertEquals(keyA, MainFrame.zoomOutKey);
    }

    @Test
    public void aKeyPressedOnARowIsStoredForThatAction() {
        KeyCodes.getInstance();
        MainFrame.zoomInKey = 0;
        MainFrame.zoomOutKey = 0;
        int pause = ChannelRegistry.getInstance().indexOf("togglePauseFunction");
        HashMap keys = new HashMap();
        KeyBindingPanel panel = new KeyBindingPanel(keys);

        release(panel, ChannelRegistry.getInstance().rowOf(pause), KeyEvent.VK_ENTER);
        panel.saveBindings();

        assertEquals(Integer.valueOf(pause), keys.get(KeyCodes.toKeyCode(KeyEvent.VK_ENTER)));
    }

    @Test
    public void aKeyPressedWithNoRowSelectedBindsNothing() {
        KeyCodes.getInstance();
        HashMap keys = new HashMap();
        KeyBindingPanel panel = new KeyBindingPanel(keys);

        // With no row selected the release is ignored and the map stays empty.
        panel.keyReleased(new KeyEvent(table(panel), KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_A, 'a'));
        panel.saveBindings();

        assertTrue(keys.isEmpty());
    }
}
