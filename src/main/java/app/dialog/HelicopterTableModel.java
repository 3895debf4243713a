/*
 * Adapts the helicopter flight statistics into a four-column table of name, flight time, since
 * date and a reset cell, padded to at least ten rows. Rows are stored in load order in cells,
 * modified and durations. sortOrder maps each displayed row to a stored row, so helicopters appear
 * with the longest flight time first. Resets are only staged: resetRow marks a stored row and
 * shows a zero time and today's date. saveResets, called by StatsDialog on OK, then removes the
 * marked helicopters from FlightStatistics.
 */
package app.dialog;

import java.util.Calendar;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

import app.core.AppContext;
import app.settings.FlightStatistics;
import app.settings.HelicopterEntry;

final class HelicopterTableModel extends AbstractTableModel {

	private	String[] 			columnNames;
	private Object[][] 			cells;
	private StatsDialog 		owner;
	private boolean 			modified[];
	/**
	 * Number of real helicopter rows; rows from here up to slotCount are blank padding.
	 */
	private	int							configuredCount;
	/**
	 * Maps a displayed row to a stored row; entries at or beyond configuredCount stay identity
	 * because only real rows are sorted.
	 */
	private	int[]						sortOrder;
	private long[]					durations;
	private	int							slotCount;

    public HelicopterTableModel(StatsDialog owner) {
        super();
        this.owner = owner;

        columnNames = new String[4];
        columnNames[0] = AppContext.getInstance().getBundle().getString("statHelicopter");
        columnNames[1] = AppContext.getInstance().getBundle().getString("statTimes");
        columnNames[2] = AppContext.getInstance().getBundle().getString("statSince");
        columnNames[3] = "";
    	this.configuredCount = FlightStatistics.getInstance().getHelicopterCount();
    	slotCount = configuredCount;
    	if (slotCount < 10)
    		slotCount = 10;
    	cells = new Object[slotCount][4];
    	modified = new boolean[slotCount];
    	sortOrder = new int[slotCount];
    	durations = new long[configuredCount];
    	for (int c = 0 ; c < slotCount ; ++c)
    		sortOrder[c] = c;

    	int rowIndex = 0;
    	HashMap<String, HelicopterEntry> helis = FlightStatistics.getInstance().getHelicopters();
    	for (String heli : helis.keySet()) {
    		HelicopterEntry entry = helis.get(heli);
    		cells[rowIndex][0] = heli;
    		cells[rowIndex][1] = AppContext.getInstance().formatDuration(entry.time);
    		durations[rowIndex] = entry.time;
    		cells[rowIndex][2] = AppContext.getInstance().formatDate(entry.since);
    		modified[rowIndex] = false;
    		cells[rowIndex][3] = AppContext.getInstance().getBundle().getString("statReset");
    		rowIndex++;
    	}
    	for ( ; rowIndex < slotCount ; ++rowIndex) {
    		cells[rowIndex][0] = "";
    		cells[rowIndex][1] = "";
    		cells[rowIndex][2] = "";
    		cells[rowIndex][3] = AppContext.getInstance().getBundle().getString("statReset");
    	}
    	// sort by duration
    	for (int lo = 0 ; lo < configuredCount - 1 ; ++lo)
    		for (int hi = lo + 1 ; hi < configuredCount ; ++hi)
    			if (durations[sortOrder[lo]] < durations[sortOrder[hi]]) {
    				int tmp = sortOrder[lo];
    				sortOrder[lo] = sortOrder[hi];
    				sortOrder[hi] = tmp;
    			}
    }

    // reset the selected entry; but don't discard it before the user OKs the dialog
    public final void resetRow(int rowIndex) {
    	// The row is a displayed index, translated through sortOrder; padding rows and
    	// out-of-range indices are ignored.
    	if ((rowIndex >= 0) && (rowIndex < configuredCount)) {
    		cells[sortOrder[rowIndex]][1] = "0";
    		cells[sortOrder[rowIndex]][2] = AppContext.getInstance().formatDate(Calendar.getInstance().getTime());
    		modified[sortOrder[rowIndex]] = true;
    		// No table event is fired here, so the owning dialog is repainted directly to show the
    		// new values.
    		owner.update(owner.getGraphics());
    	}
    }

    public final void saveResets() {
    	for (int rowIndex = 0 ; rowIndex < configuredCount ; ++rowIndex) {
    		// Both modified and cells are indexed by stored row here, matching how resetRow
    		// records them.
    		if (modified[rowIndex]) {
    			FlightStatistics.getInstance().removeHelicopter(cells[rowIndex][0].toString());
    		}
    	}
    }

    public final int getColumnCount() {
        return columnNames.length;
    }

    public final int getRowCount() {
        return cells.length;
    }

    @Override
    public final String getColumnName(int col) {
        return columnNames[col];
    }

    public final Object getValueAt(int row, int col) {
        return cells[sortOrder[row]][col];
    }

    @Override
    @SuppressWarnings("unchecked")
	public final Class getColumnClass(int c) {
        // Uses row 0 for the type, which always exists because there are at least ten rows.
        return getValueAt(0, c).getClass();
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
    	if (col == 3)
    		return true;
    	return false;
    }

    @Override
    public final void setValueAt(Object value, int row, int col) {
        cells[sortOrder[row]][col] = value;
        fireTableCellUpdated(row, col);
    }
}
