/*
 * Table model behind StatsDialog's statistics table: eight fixed rows, one per counter kept by
 * FlightStatistics, with columns for the caption, the count, the last reset date and a reset cell.
 * The constructor snapshots counts and dates as text. resetRow only changes that snapshot, marks
 * the row and repaints the dialog; applyChanges later pushes the marked resets to
 * FlightStatistics. Nothing reaches the statistics until applyChanges is called, so discarding the
 * model drops pending resets.
 */
package app.dialog;

import java.util.Calendar;

import javax.swing.table.AbstractTableModel;

import app.core.AppContext;
import app.settings.FlightStatistics;

final class StatsTableModel extends AbstractTableModel {

    private String[] columnNames;
    /**
     * Eight rows by four columns, all filled in the constructor: caption, count as text, formatted
     * reset date and reset caption.
     */
    private Object[][] data;
    // rows whose counters were reset in the table and still have to be applied
    private boolean[] changed;
    /**
     * The dialog that resetRow repaints directly.
     */
    private StatsDialog display;

    public StatsTableModel(final StatsDialog display) {
        super();
        // The fourth heading is empty; that column carries the per-row reset text.
        this.columnNames = new String[]{AppContext.getInstance().getBundle().getString("statAction"), AppContext.getInstance().getBundle().getString("statNumber"), AppContext.getInstance().getBundle().getString("statSince"), ""};
        // Row indices are fixed: 0 crashes, 1 autorotations, 2 balloons, 3 ropes, 4 cargo, 5
        // reactions, 6 good reactions, 7 chat; applyChanges relies on the same order.
        this.data = new Object[8][4];
        this.changed = new boolean[8];
        this.display = display;
        this.data[0][0] = AppContext.getInstance().getBundle().getString("statCrash");
        this.data[1][0] = AppContext.getInstance().getBundle().getString("statAR");
        this.data[2][0] = AppContext.getInstance().getBundle().getString("statBallons");
        this.data[3][0] = AppContext.getInstance().getBundle().getString("statRopes");
        this.data[4][0] = AppContext.getInstance().getBundle().getString("statCargo");
        this.data[5][0] = AppContext.getInstance().getBundle().getString("statReaction");
        this.data[6][0] = AppContext.getInstance().getBundle().getString("statGoodReaction");
        this.data[7][0] = AppContext.getInstance().getBundle().getString("statChat");
        for (int i = 0; i < 8; ++i) {
            this.data[i][3] = AppContext.getInstance().getBundle().getString("statReset");
        }
        // String concatenation stores each count as text, so a crash count of 12 becomes "12" and
        // column 1 holds Strings.
        this.data[0][1] = "" + FlightStatistics.getInstance().getCrashCount();
        this.data[1][1] = "" + FlightStatistics.getInstance().getAutorotationCount();
        this.data[2][1] = "" + FlightStatistics.getInstance().getBalloonCount();
        this.data[3][1] = "" + FlightStatistics.getInstance().getRopeCount();
        this.data[4][1] = "" + FlightStatistics.getInstance().getCargoCount();
        this.data[5][1] = "" + FlightStatistics.getInstance().getReactionCount();
        this.data[6][1] = "" + FlightStatistics.getInstance().getGoodReactionCount();
        this.data[7][1] = "" + FlightStatistics.getInstance().getChatCount();
        this.data[0][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getCrashResetDate());
        this.data[1][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getAutorotationResetDate());
        this.data[2][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getBalloonResetDate());
        this.data[3][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getRopeResetDate());
        this.data[4][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getCargoResetDate());
        this.data[5][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getReactionResetDate());
        this.data[6][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getGoodReactionResetDate());
        this.data[7][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getChatResetDate());
    }

    /**
     * Example: resetRow(2) shows "0" and the current formatted date in the balloon row and sets
     * changed[2]; applyChanges later calls resetBalloons. A row outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException. No table event is fired; the dialog is repainted instead.
     */
    public final void resetRow(final int row) {
        this.data[row][1] = "0";
        this.data[row][2] = AppContext.getInstance().formatDate(Calendar.getInstance().getTime());
        this.changed[row] = true;
        this.display.update(this.display.getGraphics());
    }

    /**
     * Resetting the same row twice is applied once, because only a flag is kept. The flags are not
     * cleared here, so calling this again repeats the resets.
     */
    public final void applyChanges() {
        if (this.changed[0]) {
            FlightStatistics.getInstance().resetCrashes();
        }
        if (this.changed[1]) {
            FlightStatistics.getInstance().resetAutorotations();
        }
        if (this.changed[2]) {
            FlightStatistics.getInstance().resetBalloons();
        }
        if (this.changed[3]) {
            FlightStatistics.getInstance().resetRopes();
        }
        if (this.changed[4]) {
            FlightStatistics.getInstance().resetCargo();
        }
        if (this.changed[5]) {
            FlightStatistics.getInstance().resetReactions();
        }
        if (this.changed[6]) {
            FlightStatistics.getInstance().resetGoodReactions();
        }
        if (this.changed[7]) {
            FlightStatistics.getInstance().resetChats();
        }
    }

    @Override
    public final int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public final int getRowCount() {
        return this.data.length;
    }

    @Override
    public final String getColumnName(final int column) {
        return this.columnNames[column];
    }

    @Override
    public final Object getValueAt(final int row, final int column) {
        return this.data[row][column];
    }

    @Override
    public final Class getColumnClass(final int column) {
        // Column classes are taken from row 0, so each column must hold one type in every row; a
        // null in row 0 would throw.
        return this.getValueAt(0, column).getClass();
    }

    @Override
    public final boolean isCellEditable(final int row, final int column) {
        // Only the reset column accepts edits.
        if (column == 3) {
            return true;
        }
        return false;
    }

    @Override
    public final void setValueAt(final Object value, final int row, final int column) {
        // Stores any value without touching changed, so edits made here never reach
        // FlightStatistics.
        this.data[row][column] = value;
        this.fireTableCellUpdated(row, column);
    }
}
