/*
 * Table model of 10 rows and four columns, whose headers come from the resource bundle once, at
 * construction. Column 0 holds Booleans and the other columns hold Strings, and every column is
 * editable except column 1.
 */
package app.training.ui;

import javax.swing.table.AbstractTableModel;

import app.core.AppContext;
import app.settings.Diagnostics;

final class ScheduleTableModel extends AbstractTableModel {
	/**
	 * Headers are read when the model is created, so a later bundle change does not update them.
	 */
	private String[] columnNames = { AppContext.getInstance().getBundle().getString("active"),AppContext.getInstance().getBundle().getString("failure"), AppContext.getInstance().getBundle().getString("frequency"),AppContext.getInstance().getBundle().getString("kind") };	
	private Object[][] cells;

	public ScheduleTableModel(final FailureDialog failureDialog) {
		Diagnostics.getInstance();

		// Every row starts with TRUE in column 0 and empty strings elsewhere. The loop ends by
		// returning from the constructor after row 9.
		cells = new Object[10][this.columnNames.length];
		int i = 0;
		while (true) {
			Diagnostics.getInstance();
			if (i >= 10)
				return;
			cells[i][0] = Boolean.TRUE;		
			cells[i][1] = "";	
			cells[i][2] = "";		
			cells[i][3] = "";			
			i++;
		}
	}

	final public int getColumnCount() {
		return this.columnNames.length;
	}

	final public int getRowCount() {
		return this.cells.length;
	}

	@Override
	final public String getColumnName(final int col) {
		return this.columnNames[col];
	}

	final public Object getValueAt(final int row, final int col) {
		return this.cells[row][col];
	}

	@Override
	final public Class getColumnClass(final int col) {
		// Takes the class from row 0, so column 0 reports Boolean, which JTable shows as a check
		// box. Row 0 must therefore hold non-null values.
		return this.getValueAt(0,col).getClass();
	}

	@Override
	final public boolean isCellEditable(final int row, final int col) {
		if(col==1)return false;
		return true;
	}

	@Override
	final public void setValueAt(final Object value, final int row, final int col) {
		// Stores any object without a type check and notifies listeners about that one cell.
		this.cells[row][col] = value;
		this.fireTableCellUpdated(row,col);
	}	
}
