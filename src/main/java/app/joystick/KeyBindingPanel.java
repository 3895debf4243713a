/*
 * Edits key-to-action bindings in a two-column table, working on a copy that is committed only by
 * saveBindings. The constructor clones the caller's map and copies the two zoom keys from
 * MainFrame. buildTable fills one row per action plus two zoom rows. keyReleased rebinds the
 * selected row. saveBindings copies the working map back into the caller's map and writes the zoom
 * keys back to MainFrame, so neither changes before then.
 */
package app.joystick;

import app.core.AppContext;
import app.input.binding.ActionBinding;
import app.input.binding.ChannelRegistry;
import app.multiplayer.EditableTableModel;
import app.ui.menu.MainFrame;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

/**
 * Panel for setting the game keys.
 */
public final class KeyBindingPanel extends JPanel implements KeyListener {
	private JScrollPane	keysPane;
	private EditableTableModel tableModel;
	private JTable keyTable;
	/**
	 * Working copy mapping jagatoo key codes to action indices; edits go here so the caller's map
	 * stays untouched until saveBindings.
	 */
	private HashMap keyMap;
	
	private ResourceBundle bundle;
	private HashMap keyBindings;
	private int keyCount;
	/**
	 * Zoom key codes, where 0 means unbound: buildTable shows a key only when the value is
	 * positive, and a delete sets it to 0.
	 */
	private int zoomInKey;
	private int zoomOutKey;
	
	/**
	 * Creates the panel to set key bindings.
	 * @param keyBindings key map(s) to edit
	 */
	public KeyBindingPanel(HashMap keyBindings) {
		bundle = AppContext.getInstance().getBundle();
		this.keyBindings = keyBindings;
		
		keyCount = ChannelRegistry.getInstance().getActionList().size();
		// HashMap.clone is shallow, but its Integer keys and values are immutable, so the copy can
		// be edited freely.
		keyMap = (HashMap)keyBindings.clone();
		zoomInKey = MainFrame.zoomInKey;
		zoomOutKey = MainFrame.zoomOutKey;
		
		buildTable();
	}
	
	/**
	 * Builds table for selection.
	 */
	private void buildTable() {
		setBorder(BorderFactory.createTitledBorder(bundle.getString("keyAssignments")));
		String columnNames[] = { bundle.getString("function"),
								 bundle.getString("key") };
		
		tableModel = new EditableTableModel(columnNames, 0);
		keyTable = new JTable(tableModel);
		TableColumn column = keyTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(300);
		column = keyTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(30);
		
		keyTable.setCellSelectionEnabled(false);
		keyTable.setColumnSelectionAllowed(false);
		keyTable.setRowSelectionAllowed(true);
		keyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		keyTable.addKeyListener(this);
		
		// Action rows run from 0 to keyCount-1, then zoom-in sits at keyCount and zoom-out at
		// keyCount+1; with 10 actions those are rows 10 and 11.
		tableModel.setNumRows(keyCount + 2);
		
		// Set actions
		for(int i = 0;i < keyCount;i++) {
			tableModel.setValueAt(((ActionBinding)ChannelRegistry.getInstance().getActionList().get(i)).getLabel(), i, 0);
			tableModel.setValueAt("", i, 1);
		}
		
		tableModel.setValueAt(bundle.getString("instantZoomIn"), keyCount, 0);
		if(zoomInKey > 0) {
			tableModel.setValueAt(KeyCodes.getInstance().keyName(zoomInKey), keyCount, 1);
		}
		
		tableModel.setValueAt(bundle.getString("instantZoomOut"), keyCount + 1, 0);
		if(zoomOutKey > 0) {
			tableModel.setValueAt(KeyCodes.getInstance().keyName(zoomOutKey), keyCount + 1, 1);
		}
		
		// Set keys for actions
		Iterator iter = keyMap.keySet().iterator();
		while(iter.hasNext()) {
			int keyCode = ((Integer)iter.next()).intValue();
			int action = ((Integer)keyMap.get(keyCode)).intValue();
			if(action < 0)
				continue;
			
			// The row comes from rowOf rather than the action index; a negative row means the
			// action has no row, so its key is not shown.
			int row = ChannelRegistry.getInstance().rowOf(action);
			if(row < 0)
				continue;
			
			tableModel.setValueAt(KeyCodes.getInstance().keyName(keyCode), row, 1);
		}
		
		keysPane = new JScrollPane(keyTable);
		keysPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		keysPane.setMaximumSize(new Dimension(400, 350));
		
		add(keysPane);
		keyTable.setEnabled(true);
	}
	
	/**
	 * Key pressed.
	 * @param evt KeyEvent with key data
	 */
	public final void keyPressed(KeyEvent evt) {

	}

	/**
	 * Key released.
	 * 
	 * @param evt KeyEvent with key data
	 */
	public final void keyReleased(KeyEvent evt) {
		int row = keyTable.getSelectedRow();
		if(row < 0)
			return;
		int rowAction = ChannelRegistry.getInstance().actionAtRow(row);
		int key = evt.getKeyCode();
				
		if(key == KeyEvent.VK_DELETE || key == KeyEvent.VK_BACK_SPACE) {
			tableModel.setValueAt("", row, 1);
			// Zoom rows keep their key in fields, not in keyMap, so they are cleared there.
			if(row == keyCount)
				zoomInKey = 0;
			else if(row == keyCount + 1)
				zoomOutKey = 0;
			Iterator iter = keyMap.keySet().iterator();
			while(iter.hasNext()) {
				int keyCode = ((Integer)iter.next());
				
				if(keyMap.containsKey(keyCode) && ((Integer)keyMap.get(keyCode)).intValue() == rowAction) {
					// Returning right after the remove means the iterator is never advanced over
					// the modified map, which avoids a ConcurrentModificationException.
					keyMap.remove(keyCode);
					return;
				}
			}

			return;
		}	
		
		// Keys missing from the KeyCodes table are ignored; from here on the code holds a jagatoo
		// code, not the AWT code.
		if(!KeyCodes.getInstance().isMapped(key)) 
			return;
		
		key = KeyCodes.getInstance().toKeyCode(key);
	
		// Maybe key was already bound to an action
		Iterator iter = keyMap.keySet().iterator();
		// One key per action: the key currently bound to this row's action is dropped before the
		// new key is bound; the break again stops iteration after the remove.
		while(iter.hasNext()) {
			int keyCode = ((Integer)iter.next());
			
			if(keyMap.containsKey(keyCode) && ((Integer)keyMap.get(keyCode)).intValue() == rowAction) {
				keyMap.remove(keyCode);
				break;
			}
		}
		
		// One action per key: if the new key already belongs to another action or to a zoom row,
		// that binding is removed and its cell emptied. For example, pressing A on row 3 while A
		// is bound to row 5 empties row 5 and then shows A on row 3.
		if(keyMap.containsKey(key)) {
			int action = ((Integer)keyMap.get(key)).intValue();
			int r = ChannelRegistry.getInstance().rowOf(action);
			if(r >= 0)
				tableModel.setValueAt("", r, 1);
			keyMap.remove(key);
		} else if(zoomInKey == key) {
			tableModel.setValueAt("", keyCount, 1);
			zoomInKey = 0;
		} else if(zoomOutKey == key) {
			tableModel.setValueAt("", keyCount + 1, 1);
			zoomOutKey = 0;
		}
		
		if(row == keyCount) {
			zoomInKey = key;
		} else if(row == (keyCount + 1)){
			zoomOutKey = key;
		} else {
			keyMap.put(key, rowAction);
		}

		tableModel.setValueAt(KeyCodes.getInstance().keyName(key), row, 1);
	}

	/**
	 * Key typed.
	 * @param evt KeyEvent with key data
	 */
	public final void keyTyped(KeyEvent evt) {

	}

	/**
	 * Saves the key mapping changes to the source.
	 */
	public final void saveBindings() {
		// The map is cleared and refilled in place rather than replaced, so every other holder of
		// this same map sees the new bindings.
		keyBindings.clear();

		Iterator iter = keyMap.keySet().iterator();
		while(iter.hasNext()) {
			int i = ((Integer)iter.next()).intValue();
			keyBindings.put(i, (Integer)keyMap.get(i));
		}
		
		MainFrame.zoomInKey = zoomInKey;
		MainFrame.zoomOutKey = zoomOutKey;
	}
}
