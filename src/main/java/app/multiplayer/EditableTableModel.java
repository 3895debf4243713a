package app.multiplayer;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells are set by the program only; the table never
 * opens an editor, so key strokes reach the table's key listeners.
 */
public final class EditableTableModel extends DefaultTableModel {

	public EditableTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		// Always false for every cell; rows change only through setRowCount and addRow.
		return false;
	}
}
