package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tells the given cell editor to stop editing when an action is fired.
 */
final class StopEditingListener implements ActionListener {
	private ResetCellEditor editor;
	
	StopEditingListener(final ResetCellEditor cellEditor) {
		super();
		editor = cellEditor;
	}
	
  /**
   * Ends the current edit, letting the table take the editor's value and remove the editor.
   */
  public final void actionPerformed(final ActionEvent e) {
		editor.fireEditingStopped();
  }
}
